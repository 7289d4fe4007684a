/*
 * Holds one success flag, false by default; no setter exists here.
 */
package com.bridetia.model;

public class ReportResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
