/*
 * Result object handed to SDK callbacks. It holds a callback type plus, depending on the
 * constructor, a session and user id; product info and a product item list are set through
 * setters. Fields that are never set stay null.
 */
package com.fenranix.auth.model.callback;

import com.fenranix.auth.api.response.ProductItem;

import java.util.List;

public class Info {

    private String callbackType;
    private String session;
    private String userId;
    private ProductInfo productInfo;
    private List<ProductItem> data;

    public Info() {
    }

    public Info(String callbackType) {
        this.callbackType = callbackType;
    }

    /**
     * Used by the registration flow with type "Register", the response session and the member
     * account as userId.
     */
    public Info(String callbackType, String session, String userId) {
        this.callbackType = callbackType;
        this.session = session;
        this.userId = userId;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public List<ProductItem> getData() {
        return data;
    }

    public void setData(List<ProductItem> data) {
        this.data = data;
    }
}
