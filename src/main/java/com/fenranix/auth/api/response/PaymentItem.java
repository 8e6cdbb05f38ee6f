/*
 * Built by the caller, not by Gson. The three values are fixed by the constructor and have no
 * setters, so they are only read afterwards.
 */
package com.fenranix.auth.api.response;

import com.fenranix.auth.model.IabModel;

/**
 * One payment choice: its name, its web payment link and the in-app product it stands for.
 */
public class PaymentItem {
    private String mPaymentName;
    private String mPaymentLink;
    /**
     * The same IabModel object the caller passed in, so changes made through its setters show here
     * too.
     */
    private IabModel mIabModel;

    public PaymentItem(String paymentName, String paymentLink, IabModel iabModel) {
        mPaymentName = paymentName;
        mPaymentLink = paymentLink;
        mIabModel = iabModel;
    }

    public String getPaymentName() {
        return mPaymentName;
    }

    public String getPaymentLink() {
        return mPaymentLink;
    }

    public IabModel getIabModel() {
        return mIabModel;
    }
}
