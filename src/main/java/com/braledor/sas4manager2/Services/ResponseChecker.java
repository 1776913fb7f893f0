/*
 * Builds the "Error Number <code> <message>" text, either from a code and a message or from a
 * Retrofit response.
 */
package com.braledor.sas4manager2.Services;

import retrofit2.Response;

/** The text shown for an HTTP error. */
public class ResponseChecker {

    public static String getMessage(int code, String message) {
        return "Error Number " + code + " " + message;
    }

    public static String getMessage(Response<?> response) {
        return getMessage(response.code(), response.message());
    }
}
