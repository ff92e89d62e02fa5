/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse): the answer of a
 * GraphRequest, whose JSON the callback is handed with it.
 */
package com.raldator.sdk.facebook.core;

public class GraphResponse {

    GraphResponse() {
    }
}
