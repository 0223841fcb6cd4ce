/*
 * Holds a project name and its releases. Only the release list has a getter, and it is returned in
 * the order it was filled.
 */
package com.garrafen.toolbox.webservice;

import java.util.List;

/**
 * A project of the web service and its releases, newest first.
 */
public class Project {

    private String name;
    private List<Release> releases;

    /** Returns the releases, newest first. */
    public List<Release> getReleases() {
        return releases;
    }
}
