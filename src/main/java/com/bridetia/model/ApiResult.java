/*
 * Holds a server reply's status text, which Gson reads from the JSON key status or result.
 */
package com.bridetia.model;

import com.google.gson.annotations.SerializedName;

public class ApiResult {

    @SerializedName(value = "status", alternate = {"result"})
    private String status;

    public String getStatus() {
        return status;
    }
}
