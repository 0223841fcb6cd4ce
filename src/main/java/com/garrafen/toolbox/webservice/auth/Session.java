/*
 * Login answer, of which only the organization id is read. It is 0 when that field was never
 * filled.
 */
package com.garrafen.toolbox.webservice.auth;

import java.util.Date;

/**
 * The web service's answer to a login.
 */
public class Session {

    private String token;
    private String email;
    private int organizationId;
    private Date expires;

    /** Returns the organization of the user. */
    public int getOrganizationId() {
        return organizationId;
    }
}
