/* Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): HttpMethod. */
package com.facebook;

public enum HttpMethod {
    GET
}
