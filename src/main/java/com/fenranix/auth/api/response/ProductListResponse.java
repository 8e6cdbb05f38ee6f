/*
 * Gson turns the "products" array into ProductItem objects alongside status and message.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of productList.
 */
public class ProductListResponse extends CommonResponse {

    @SerializedName("products")
    private List<ProductItem> mProductItemList;

    /**
     * Null, not an empty list, when the answer has no products key.
     */
    public List<ProductItem> getProductItemList() {
        return mProductItemList;
    }
}
