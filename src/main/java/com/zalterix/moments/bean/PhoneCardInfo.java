/*
 * Holds an immutable pair of strings set once in the constructor. There are no setters, and unlike
 * the other beans it is not Serializable.
 */
package com.zalterix.moments.bean;

/** A phone card's remaining call time and its card id (payCenter/getPhoneBalance). */
public class PhoneCardInfo {
    /**
     * The call time is kept as the text it was given.
     */
    private final String phoneTime;
    private final String cardId;

    public PhoneCardInfo(String phoneTime, String cardId) {
        this.phoneTime = phoneTime;
        this.cardId = cardId;
    }

    public String getPhoneTime() {
        return phoneTime;
    }

    public String getCardId() {
        return cardId;
    }
}
