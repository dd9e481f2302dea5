/*
 * Builds a price entry directly from a JSONObject. It copies each of six string keys that is
 * present, leaves absent ones null, and then classifies the entry by which keys it had. Only
 * getters are offered, so the values are fixed once the constructor returns.
 */
package com.tortator.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Price implements Serializable {

    private String indate;
    private String price;
    private String realPrice;
    private String couponPrice;
    private String indateMessage;
    private String showText;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AGENT = 2;

    private int type;

    public Price(JSONObject jsonObject) {
        try {
            if (jsonObject.has("indate")) {
                indate = jsonObject.getString("indate");
            }
            if (jsonObject.has("price")) {
                price = jsonObject.getString("price");
            }
            if (jsonObject.has("realPrice")) {
                realPrice = jsonObject.getString("realPrice");
            }
            if (jsonObject.has("couponPrice")) {
                couponPrice = jsonObject.getString("couponPrice");
            }
            if (jsonObject.has("indateMessage")) {
                indateMessage = jsonObject.getString("indateMessage");
            }
            if (jsonObject.has("showText")) {
                showText = jsonObject.getString("showText");
            }
            // indate is tested first, so an object with both indate and indateMessage gets
            // TYPE_NORMAL (1). One with only indateMessage and price gets TYPE_AGENT (2), and one
            // with neither key leaves type at 0.
            if (jsonObject.has("indate")) {
                type = TYPE_NORMAL;
            } else if (jsonObject.has("indateMessage")) {
                type = TYPE_AGENT;
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null jsonObject, is printed
            // and swallowed. Fields read before the failure keep their values, later ones stay
            // null, and type stays 0 because it is assigned last.
            e.printStackTrace();
        }
    }

    public String getIndate() {
        return indate;
    }

    public String getPrice() {
        return price;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getIndateMessage() {
        return indateMessage;
    }

    public String getShowText() {
        return showText;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Price{" +
                "indate='" + indate + '\'' +
                ", price='" + price + '\'' +
                ", realPrice='" + realPrice + '\'' +
                ", couponPrice='" + couponPrice + '\'' +
                ", indateMessage='" + indateMessage + '\'' +
                ", showText='" + showText + '\'' +
                ", type=" + type +
                '}';
    }
}
