// Stand-in for the LINE SDK (com.linecorp.linesdk): how a LINE call ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * LINE's also has network, server and agent errors.
     */
    SUCCESS, CANCEL, INTERNAL_ERROR
}
