/*
 * A finished request reaches its caller here. sendSidToServer, for one, turns each of the two
 * methods into the matching call on its own SuperSDKCallback.
 */
package com.fenranix.auth.listener;

/**
 * Outcome of one ApiComponent call: exactly one of the two is called.
 */
public interface HttpCallBack {

    void onSuccess(Object object);

    void onFail(String code, String message);
}
