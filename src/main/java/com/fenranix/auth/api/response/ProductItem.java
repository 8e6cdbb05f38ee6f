/*
 * Gson fills the three fields from product_id, product_name and price. The price is kept as text,
 * so no number parsing happens here.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One product of the server's product list.
 */
public class ProductItem {

    @SerializedName("product_id")
    private String mProductId;

    @SerializedName("product_name")
    private String mProductName;

    @SerializedName("price")
    private String mPrice;
}
