/*
 * Holds one status string; it has the same shape as StatusResult but is a separate type.
 */
package com.bridetia.model;

public class StatusResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
