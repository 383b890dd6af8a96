/*
 * Lists the two request kinds AdHttpClient.request can build.
 */
package com.pelrovan.com.pelrovan.gen;

public enum AdHttpMethod {
    GET,
    POST
}
