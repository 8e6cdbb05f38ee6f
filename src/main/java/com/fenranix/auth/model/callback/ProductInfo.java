/*
 * Holds a store product's details. The fields are filled through setters, and only the currency
 * and the whole-unit price are read back.
 */
package com.fenranix.auth.model.callback;

public class ProductInfo {

    private String productId;
    private String productTitle;
    private String productContent;
    private String price;
    /**
     * Millionths of the currency unit, held in a long. A price of 3,000 units is 3,000,000,000
     * micros, which is more than an int can hold.
     */
    private long priceAmountMicros;
    private String currencyCode;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setProductContent(String productContent) {
        this.productContent = productContent;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    // In whole currency units: 30,000,000 micros is 30.
    public long getPriceAmount() {
        // Integer division drops the fraction, so 29,990,000 micros gives 29, not 29.99.
        return priceAmountMicros / 1000000;
    }
}
