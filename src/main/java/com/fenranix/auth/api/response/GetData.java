/*
 * Adds nothing to the JSON mapping; getStatus and getMessage simply forward to the inherited
 * getters.
 */
package com.fenranix.auth.api.response;

/**
 * Answer of paymentVerify: the common status and message, under the names BillingManager reads.
 */
public class GetData extends CommonResponse {

    public int getStatus() {
        return getResponseStatus();
    }

    public String getMessage() {
        return getResponseMessage();
    }
}
