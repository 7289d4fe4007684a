/*
 * Holds one status string; it has the same shape as StatusResponse but is a separate type.
 */
package com.bridetia.model;

public class StatusResult {

    private String status;

    public String getStatus() {
        return status;
    }
}
