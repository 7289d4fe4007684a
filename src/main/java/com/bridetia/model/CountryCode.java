/*
 * Pairs a country's display name with its code; both are read-only here.
 */
package com.bridetia.model;

public class CountryCode {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
