/*
 * Stand-in for com.facebook.HttpMethod of the Facebook Android SDK 4: the HTTP method of a Graph
 * request.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
