/*
 * Holds one result string, read-only here and null until filled.
 */
package com.bridetia.model;

public class SendResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
