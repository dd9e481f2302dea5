/*
 * Works like a list row that is either a group header (a date and that day's total) or one
 * NewestRecharge record, chosen by which constructor is called.
 */
package com.pelviza.bean;

public class Recharge {
    
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_ITEM = 2;
    
    /**
     * 返回类型，1=>分组日期时间，2=>item
     */
    private int type = TYPE_GROUP;
    
    /**
     * 日期
     */
    private String date;
    
    /**
     * 当日总金额
     */
    private String totalMoney;
    
    /**
     * Set only by the item constructor, so it is null for group rows.
     */
    private NewestRecharge newestRecharge;
    
    /**
     * Group form: newestRecharge stays null, so callers should check getType before reading it.
     */
    public Recharge(String date, String totalMoney) {
        type = TYPE_GROUP;
        this.date = date;
        this.totalMoney = totalMoney;
    }
    
    /**
     * Item form: date and totalMoney stay null.
     */
    public Recharge(NewestRecharge newestRecharge) {
        type = TYPE_ITEM;
        this.newestRecharge = newestRecharge;
    }
    
    public int getType() {
        return type;
    }
    
    public String getDate() {
        return date;
    }
    
    public String getTotalMoney() {
        return totalMoney;
    }
    
    public NewestRecharge getNewestRecharge() {
        return newestRecharge;
    }
    
    @Override
    public String toString() {
        return "Recharge{" +
                "type=" + type +
                ", date='" + date + '\'' +
                ", newestRecharge=" + newestRecharge +
                '}';
    }
}
