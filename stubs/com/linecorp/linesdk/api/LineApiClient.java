/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.api.LineApiClient. logout ends the LINE
 * session; this stand-in keeps no LINE token, so there is nothing to revoke.
 */
package com.linecorp.linesdk.api;

public class LineApiClient {

    LineApiClient() {
    }

    public void logout() {
    }
}
