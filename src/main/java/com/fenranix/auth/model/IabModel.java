/*
 * A mutable purchase request. The game fills productId, standAlone and extra, and startPurchase
 * overwrites gameId with the initialized id before handing the model to BillingManager.
 */
package com.fenranix.auth.model;

public class IabModel {

    private String productId;
    private String standAlone;
    private String extra;
    private String gameId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStandAlone() {
        return standAlone;
    }

    public void setStandAlone(String standAlone) {
        this.standAlone = standAlone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Lists every field for logging, printing unset ones as "null".
     */
    @Override
    public String toString() {
        return "IabModel{productId=" + productId + ", standAlone=" + standAlone
                + ", extra=" + extra + ", gameId=" + gameId + "}";
    }
}
