/*
 * Parses a campus card payment status response and answers whether phone card and meal card
 * payments or orders are allowed. The top-level constructor reads result, state and expireTime
 * itself, and passes the nested phoneCard and mealCard values as text to the PhoneCard and
 * MealCard constructors. Each yes/no check is true only when its card object exists and the flag
 * equals the string "1". Each message method returns the first non-empty text among the card's own
 * state, the top-level state and a fixed default. Building a MealCard also hands its pay way to
 * SPUtils.put, so parsing this response has that side effect.
 */
package com.app.bean;

import android.content.Context;
import android.text.TextUtils;

import com.gartatra.util.SPUtils;

import org.json.JSONObject;

public class CampusCardIsCanPay {

    private String result;
    private String state;
    private PhoneCard phoneCard;
    private MealCard mealCard;
    private String expireTime;

    /**
     * Kept only so it can be passed to MealCard's constructor during parsing.
     */
    private Context mContext;

    /**
     * An exception in this single try block stops parsing of later keys; for example, an
     * unreadable phoneCard value leaves mealCard and expireTime null. Failures inside the nested
     * constructors are caught there instead, so the card object is still created, just with null
     * fields.
     */
    public CampusCardIsCanPay(String jsonData,Context context){

        this.mContext = context;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            if (jsonObject.has("result")){
                result = jsonObject.getString("result");
            }
            if (jsonObject.has("state")){
                state = jsonObject.getString("state");
            }
            if (jsonObject.has("phoneCard")){
                // The nested object is read as text and parsed again by PhoneCard. If the key is
                // absent, phoneCard stays null and both phone checks below return false.
                String phoneData = jsonObject.getString("phoneCard");
                phoneCard = new PhoneCard(phoneData);
            }
            if (jsonObject.has("mealCard")){
                String mealData = jsonObject.getString("mealCard");
                mealCard = new MealCard(mealData,mContext);
            }
            if (jsonObject.has("expireTime")){
                expireTime = jsonObject.getString("expireTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public PhoneCard getPhoneCard() {
        return phoneCard;
    }

    public MealCard getMealCard() {
        return mealCard;
    }

    public String getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        return "CampusCardIsCanPay{" +
                "result='" + result + '\'' +
                ", state='" + state + '\'' +
                ", phoneCard=" + phoneCard +
                ", mealCard=" + mealCard +
                ", expireTime='" + expireTime + '\'' +
                '}';
    }

    // -------------话费卡-----------------
    // 话费卡是否可以缴费
    public boolean isPhoneCardCanPay() {
        // Anything other than exactly "1", such as "0", "true", null or a missing card, counts as
        // not payable.
        return phoneCard != null && "1".equals(phoneCard.getIsPhoneCardCanPay());
    }
    // 一卡通手机是否可以生成订单
    public boolean isPhoneCardCanOrder() {
        return phoneCard != null && "1".equals(phoneCard.getIsPhoneCanOrder());
    }
    // 话费卡不能缴费的提示
    public String getMessageOnPhoneCardCanNotPay() {
        // Example: with an empty card state and a top-level state of "closed", this returns
        // "closed"; if both are null or empty, the built-in default text is returned.
        if (phoneCard != null && !TextUtils.isEmpty(phoneCard.getPhoneCardState()))
            return phoneCard.getPhoneCardState();
        else if (!TextUtils.isEmpty(state))
            return state;
        else
            return "您所在的学校还没有开通话费充值";
    }

    // -------------餐卡-----------------
    // 餐卡是否可以缴费
    public boolean isMealCardCanPay() {
        return mealCard != null && "1".equals(mealCard.getIsMealCardCanPay());
    }
    // 一卡通餐卡是否可以生成订单
    public boolean isMealCardCanOrder() {
        return mealCard != null && "1".equals(mealCard.getIsMealCanOrder());
    }
    // 餐卡不能缴费的提示
    public String getMessageOnMealCardCanNotPay() {
        // Uses the same fallback order as the phone card message: the meal card's own state, then
        // the top-level state, then the default text. TextUtils.isEmpty treats null and "" alike.
        if (mealCard != null && !TextUtils.isEmpty(mealCard.getMealCardState()))
            return mealCard.getMealCardState();
        else if (!TextUtils.isEmpty(state))
            return state;
        else
            return "您所在的学校还没有开通餐费充值";
    }

    // 餐卡
    public static class MealCard{
        private String isMealCardCanPay;
        private String mealCardState;
        private String PayMode;
        private String isMealCanOrder;
        private String payWay;

        /**
         * Reads each present key in order inside one try block, and uses the context only to store
         * the pay way.
         */
        public MealCard(String data, Context mContext){

            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("isMealCardCanPay")){
                    isMealCardCanPay = jsonObject.getString("isMealCardCanPay");
                }
                if (jsonObject.has("mealCardState")){
                    mealCardState = jsonObject.getString("mealCardState");
                }
                if (jsonObject.has("PayMode")){
                    PayMode = jsonObject.getString("PayMode");
                }
                if (jsonObject.has("isMealCanOrder")){
                    isMealCanOrder = jsonObject.getString("isMealCanOrder");
                }
                // The value is read from the key "PayWay" but stored in payWay. It is also passed
                // to SPUtils.put under MEAL_CARD_PAY_WAY, which is the only effect of parsing in
                // this file that reaches beyond the object being built.
                if (jsonObject.has("PayWay")){
                    payWay = jsonObject.getString("PayWay");
                    SPUtils.put(mContext,"MEAL_CARD_PAY_WAY",payWay);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getIsMealCardCanPay() {
            return isMealCardCanPay;
        }

        public String getMealCardState() {
            return mealCardState;
        }

        public String getPayMode() {
            return PayMode;
        }

        public String getIsMealCanOrder() {
            return isMealCanOrder;
        }

        public String getPayWay() {
            return payWay;
        }

        @Override
        public String toString() {
            return "MealCard{" +
                    "isMealCardCanPay='" + isMealCardCanPay + '\'' +
                    ", mealCardState='" + mealCardState + '\'' +
                    ", PayMode='" + PayMode + '\'' +
                    ", isMealCanOrder='" + isMealCanOrder + '\'' +
                    ", payWay='" + payWay + '\'' +
                    '}';
        }
    }

    // 话费卡
    public static class PhoneCard{
        private String isPhoneCardCanPay;
        private String name;
        private String phoneTime;
        private String phoneCardState;
        private String cardId;
        private String isPhoneCanOrder;

        /**
         * Parsed the same way as MealCard but without a context, so it only fills its own fields.
         * isPhoneCardCanPay and isPhoneCanOrder are the flags the outer class compares with "1".
         */
        public PhoneCard(String data){

            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("isPhoneCardCanPay")){
                    isPhoneCardCanPay = jsonObject.getString("isPhoneCardCanPay");
                }
                if (jsonObject.has("name")){
                    name = jsonObject.getString("name");
                }
                if (jsonObject.has("phoneTime")){
                    phoneTime = jsonObject.getString("phoneTime");
                }
                if (jsonObject.has("phoneCardState")){
                    phoneCardState = jsonObject.getString("phoneCardState");
                }
                if (jsonObject.has("cardId")){
                    cardId = jsonObject.getString("cardId");
                }
                if (jsonObject.has("isPhoneCanOrder")){
                    isPhoneCanOrder = jsonObject.getString("isPhoneCanOrder");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getIsPhoneCardCanPay() {
            return isPhoneCardCanPay;
        }

        public String getName() {
            return name;
        }

        public String getPhoneTime() {
            return phoneTime;
        }

        /**
         * This is the text the outer class returns first when explaining why phone card payment is
         * unavailable.
         */
        public String getPhoneCardState() {
            return phoneCardState;
        }

        public String getCardId() {
            return cardId;
        }

        public String getIsPhoneCanOrder() {
            return isPhoneCanOrder;
        }

        @Override
        public String toString() {
            return "PhoneCard{" +
                    "isPhoneCardCanPay='" + isPhoneCardCanPay + '\'' +
                    ", name='" + name + '\'' +
                    ", phoneTime='" + phoneTime + '\'' +
                    ", phoneCardState='" + phoneCardState + '\'' +
                    ", cardId='" + cardId + '\'' +
                    ", isPhoneCanOrder='" + isPhoneCanOrder + '\'' +
                    '}';
        }
    }
}
