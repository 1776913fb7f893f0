package com.braledor.sas4manager2.Services;

/** The text shown for an HTTP error. */
public class ResponseChecker {

    public static String getMessage(int code, String message) {
        return "Error Number " + code + " " + message;
    }
}
