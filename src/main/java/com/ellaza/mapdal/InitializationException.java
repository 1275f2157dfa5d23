/*
 * Checked exception that carries only a message; BusQuery.init throws it when NativeEnv has not
 * been set up, as the init test expects.
 */
package com.ellaza.mapdal;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
