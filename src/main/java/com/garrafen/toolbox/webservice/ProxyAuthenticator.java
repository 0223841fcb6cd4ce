/*
 * Supplies a fixed proxy user name and password to java.net when asked. It never checks who is
 * asking, so the same pair is returned for every request, from a proxy or a server.
 */
package com.garrafen.toolbox.webservice;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Gives the proxy user name and password when a proxy asks for them.
 */
public class ProxyAuthenticator extends Authenticator {

    private final String username;
    private final String password;

    /** Creates the authenticator with the proxy credentials. */
    public ProxyAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Returns the proxy credentials. */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Builds a new char array on each call, and a null password throws NullPointerException
        // here.
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
