/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.Scope: the permissions a LINE login asks for.
 */
package com.linecorp.linesdk;

public enum Scope {
    PROFILE
}
