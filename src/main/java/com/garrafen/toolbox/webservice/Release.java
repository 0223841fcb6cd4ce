/*
 * Read-only data for one firmware release. Only getters are shown, and the release date has no
 * getter at all.
 */
package com.garrafen.toolbox.webservice;

import java.util.Date;
import java.util.List;

/**
 * A firmware release and its files.
 */
public class Release {

    private int id;
    private int versionMajor;
    private int versionMinor;
    private int versionRelease;
    private Date releaseDate;
    private List<ReleaseFile> files;

    /** Returns the release id. */
    public int getId() {
        return id;
    }

    /** Returns the major version. */
    public int getVersionMajor() {
        return versionMajor;
    }

    /** Returns the minor version. */
    public int getVersionMinor() {
        return versionMinor;
    }

    /** Returns the release number of the version. */
    public int getVersionRelease() {
        return versionRelease;
    }

    /** Returns the files of the release. */
    public List<ReleaseFile> getFiles() {
        return files;
    }

    /** Returns the version as "major.minor.release". */
    @Override
    public String toString() {
        // Each part prints in decimal without padding: 2, 1 and 14 give "2.1.14", and unset fields
        // give "0.0.0".
        return versionMajor + "." + versionMinor + "." + versionRelease;
    }
}
