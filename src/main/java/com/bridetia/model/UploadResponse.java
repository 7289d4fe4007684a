/*
 * Holds one success flag, false unless filled from outside this class.
 */
package com.bridetia.model;

public class UploadResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
