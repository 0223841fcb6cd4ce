/*
 * Holds one file name, and nothing here checks that it has the vendorid_productid form.
 */
package com.garrafen.toolbox.webservice;

/**
 * A file of a release, named "vendorid_productid" after the hardware it is for.
 */
public class ReleaseFile {

    private String name;

    /** Returns the file name. */
    public String getName() {
        return name;
    }
}
