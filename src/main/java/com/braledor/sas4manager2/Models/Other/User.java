/*
 * Holds one login as three final strings set once by the constructor, so an instance cannot change
 * after it is built. Any value passed in, null included, is kept as given.
 */
package com.braledor.sas4manager2.Models.Other;

/** The stored login: username, password and licence code. */
public class User {

    private final String username;
    private final String password;
    private final String code;

    public User(String username, String password, String code) {
        this.username = username;
        this.password = password;
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
