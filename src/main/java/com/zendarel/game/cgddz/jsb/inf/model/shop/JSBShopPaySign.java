/*
 * Bean of six fields, all strings including shopCount and amount, so numbers arrive as the
 * script's text and are never parsed or range-checked here. Each field has a plain getter and
 * setter for a JSON mapper, and any key the script omits stays null.
 */
package com.zendarel.game.cgddz.jsb.inf.model.shop;

/**
 * The script's billing arguments.
 */
public class JSBShopPaySign {

    private String goodsId;

    private String token;

    private String uid;

    private String shopCount;

    private String clientId;

    private String amount;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getShopCount() {
        return shopCount;
    }

    public void setShopCount(String shopCount) {
        this.shopCount = shopCount;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
