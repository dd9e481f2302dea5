package com.tortator.bean;

/**
 * Holds one campus price option as six strings, including a description of the validity period and
 * text for the functions it contains. Unlike Price, it is filled through setters rather than from
 * JSON, carries no type field, and does not implement Serializable.
 */
public class PriceCampus {

    /**
     * indateMessage	Y	String	有效期描述
     * price	Y	String	价格
     * realPrice	Y	String	校园版价格
     * showText	Y	String	显示文字
     * indate	Y	String	有效期
     * containFunctionText	Y	String
     */
    private String indateMessage;
    private String price;
    private String realPrice;
    private String showText;
    /**
     * indate and indateMessage are stored side by side as independent strings; nothing here
     * derives one from the other.
     */
    private String  indate ;
    private String containFunctionText;

    public String getIndateMessage() {
        return indateMessage;
    }

    public void setIndateMessage(String indateMessage) {
        this.indateMessage = indateMessage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public String getContainFunctionText() {
        return containFunctionText;
    }

    public void setContainFunctionText(String containFunctionText) {
        this.containFunctionText = containFunctionText;
    }

    @Override
    public String toString() {
        // Prints all six fields in single quotes, so a null value appears as the word null inside
        // the quotes.
        return "PriceCampus{" +
                "indateMessage='" + indateMessage + '\'' +
                ", price='" + price + '\'' +
                ", realPrice='" + realPrice + '\'' +
                ", showText='" + showText + '\'' +
                ", indate='" + indate + '\'' +
                ", containFunctionText='" + containFunctionText + '\'' +
                '}';
    }
}
