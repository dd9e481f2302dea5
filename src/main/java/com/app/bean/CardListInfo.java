/*
 * Parses a response listing campus card recharge options: two top-level flags and an array of Card
 * entries. Each Card carries month, semester and year prices plus their DCT-prefixed counterparts.
 * The outer constructor walks the cardList array and builds one Card per element from that
 * element's text, keeping array order. Every value, prices included, stays the string received,
 * and no number conversion happens here.
 */
package com.app.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一卡通充值金额列表实体类
 */

public class CardListInfo {

    private String isShowOrder;
    private String isUnicomHN;
    /**
     * Starts empty, so a response without cardList, or one that fails before the array is reached,
     * yields an empty list rather than null.
     */
    private ArrayList<Card> cardList = new ArrayList<>();

    /**
     * Keys are read in order inside one try block. An exception stops further reading, but cards
     * already added stay in the list.
     */
    public CardListInfo(String data){

        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("isShowOrder")){
                isShowOrder = jsonObject.getString("isShowOrder");
            }
            if (jsonObject.has("isUnicomHN")){
                isUnicomHN = jsonObject.getString("isUnicomHN");
            }
            if (jsonObject.has("cardList")){

                JSONArray jsonArray = jsonObject.getJSONArray("cardList");
                // Each element is handed to Card as text and parsed again there. A Card whose
                // parse failed is still added, with all fields null; for example, an array of
                // three whose middle element is the string "x" gives three Cards, the middle one
                // empty.
                for (int i=0; i<jsonArray.length(); i++){
                    Card card = new Card(jsonArray.getString(i));
                    cardList.add(card);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIsShowOrder() {
        return isShowOrder;
    }

    public void setIsShowOrder(String isShowOrder) {
        this.isShowOrder = isShowOrder;
    }

    public String getIsUnicomHN() {
        return isUnicomHN;
    }

    public void setIsUnicomHN(String isUnicomHN) {
        this.isUnicomHN = isUnicomHN;
    }

    public ArrayList<Card> getCardList() {
        return cardList;
    }

    /**
     * Replaces the list object, so passing null makes getCardList return null, unlike the parsed
     * default.
     */
    public void setCardList(ArrayList<Card> cardList) {
        this.cardList = cardList;
    }

    @Override
    public String toString() {
        return "CardListInfo{" +
                "isShowOrder='" + isShowOrder + '\'' +
                ", isUnicomHN='" + isUnicomHN + '\'' +
                ", cardList=" + cardList +
                '}';
    }

    /**
     * Represents one recharge option. All eight fields are optional and stay null when their key
     * is missing.
     */
    public static class Card{

        private String cardName;
        private String cardType;
        private String monthPrice;
        private String semesterPrice;
        private String yearPrice;
        private String DCTmonthPrice;
        private String DCTsemesterPrice;
        private String DCTyearPrice;

        /**
         * Follows the same pattern as the outer constructor: each present key is copied in order,
         * and a failure leaves that field and all later ones null while earlier ones keep their
         * values.
         */
        public Card(String data){
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("cardName")){
                    cardName = jsonObject.getString("cardName");
                }
                if (jsonObject.has("cardType")){
                    cardType = jsonObject.getString("cardType");
                }
                if (jsonObject.has("monthPrice")){
                    monthPrice = jsonObject.getString("monthPrice");
                }
                if (jsonObject.has("semesterPrice")){
                    semesterPrice = jsonObject.getString("semesterPrice");
                }
                if (jsonObject.has("yearPrice")){
                    yearPrice = jsonObject.getString("yearPrice");
                }
                // The DCT-prefixed prices come from keys of the same name and are read
                // independently of the plain prices; nothing here relates one to the other.
                if (jsonObject.has("DCTmonthPrice")){
                    DCTmonthPrice = jsonObject.getString("DCTmonthPrice");
                }
                if (jsonObject.has("DCTsemesterPrice")){
                    DCTsemesterPrice = jsonObject.getString("DCTsemesterPrice");
                }
                if (jsonObject.has("DCTyearPrice")){
                    DCTyearPrice = jsonObject.getString("DCTyearPrice");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getMonthPrice() {
            return monthPrice;
        }

        public void setMonthPrice(String monthPrice) {
            this.monthPrice = monthPrice;
        }

        public String getSemesterPrice() {
            return semesterPrice;
        }

        public void setSemesterPrice(String semesterPrice) {
            this.semesterPrice = semesterPrice;
        }

        public String getYearPrice() {
            return yearPrice;
        }

        public void setYearPrice(String yearPrice) {
            this.yearPrice = yearPrice;
        }

        public String getDCTmonthPrice() {
            return DCTmonthPrice;
        }

        public void setDCTmonthPrice(String DCTmonthPrice) {
            this.DCTmonthPrice = DCTmonthPrice;
        }

        public String getDCTsemesterPrice() {
            return DCTsemesterPrice;
        }

        public void setDCTsemesterPrice(String DCTsemesterPrice) {
            this.DCTsemesterPrice = DCTsemesterPrice;
        }

        public String getDCTyearPrice() {
            return DCTyearPrice;
        }

        public void setDCTyearPrice(String DCTyearPrice) {
            this.DCTyearPrice = DCTyearPrice;
        }

        @Override
        public String toString() {
            // Prints all eight fields, and CardListInfo.toString uses it to render its cardList.
            return "Card{" +
                    "cardName='" + cardName + '\'' +
                    ", cardType='" + cardType + '\'' +
                    ", monthPrice='" + monthPrice + '\'' +
                    ", semesterPrice='" + semesterPrice + '\'' +
                    ", yearPrice='" + yearPrice + '\'' +
                    ", DCTmonthPrice='" + DCTmonthPrice + '\'' +
                    ", DCTsemesterPrice='" + DCTsemesterPrice + '\'' +
                    ", DCTyearPrice='" + DCTyearPrice + '\'' +
                    '}';
        }
    }
}
