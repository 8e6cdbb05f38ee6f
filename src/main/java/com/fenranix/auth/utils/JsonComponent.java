/*
 * Gives the current time in whole seconds for requests. Integer division drops the milliseconds,
 * so 12,345 ms becomes "12".
 */
package com.fenranix.auth.utils;

public class JsonComponent {

    /**
     * @return seconds since the epoch, the request's "time" field
     */
    public String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
