/*
 * Wraps either a group header (a date and an amount) or a single NotTrapped record in one row
 * type, so one list can hold both kinds. The constructor used fixes type, and getType tells a
 * consumer which getters carry data.
 */
package com.pelviza.bean;

import java.io.Serializable;

public class NotTrappedPackaged implements Serializable {
    
    /**
     * These are the only two values the constructors ever assign to type.
     */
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
     * 总金额
     */
    private String amount;
    
    private NotTrapped notTrapped;
    
    /**
     * Group form: notTrapped stays null.
     */
    public NotTrappedPackaged(String date, String amount) {
        this.type = TYPE_GROUP;
        this.date = date;
        this.amount = amount;
    }
    
    /**
     * Item form: date and amount stay null, so check getType before reading them.
     */
    public NotTrappedPackaged(NotTrapped notTrapped) {
        this.type = TYPE_ITEM;
        this.notTrapped = notTrapped;
    }
    
    public int getType() {
        return type;
    }
    
    public String getDate() {
        return date;
    }
    
    public String getAmount() {
        return amount;
    }
    
    public NotTrapped getNotTrapped() {
        return notTrapped;
    }
    
    @Override
    public String toString() {
        return "NotTrappedPackaged{" +
                "type=" + type +
                ", date='" + date + '\'' +
                ", amount='" + amount + '\'' +
                ", notTrapped=" + notTrapped +
                '}';
    }
}
