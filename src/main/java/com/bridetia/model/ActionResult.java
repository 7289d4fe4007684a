/*
 * Holds one success flag; no setter exists here, so it stays false unless filled from outside this
 * class.
 */
package com.bridetia.model;

public class ActionResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
