package com.bridetia.model;

import com.google.gson.annotations.SerializedName;

public class ApiResult {

    // profile.php is read as getStatus() and as getResult(): one value
    @SerializedName(value = "status", alternate = {"result"})
    private String status;

    public String getResult() {
        return status;
    }

    public String getStatus() {
        return status;
    }
}
