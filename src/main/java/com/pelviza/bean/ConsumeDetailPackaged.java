/*
 * Wraps either a header row or a ConsumeDetail so both kinds fit in one list, told apart by type.
 * The constructor chosen fixes type and decides which fields are set. There are no setters, so
 * type never changes after construction.
 */
package com.pelviza.bean;

import java.io.Serializable;

/**
 * 对ConsumeDetail进行二次封装，供分组列表使用
 * 列表分为两种类型：组GROUP 与 项ITEM
 * GROUP：表头，显示日期、支出与余额
 * ITEM：对应的消费详情
 */
public class ConsumeDetailPackaged implements Serializable {
    /**
     * 类型为组
     */
    public static final int TYPE_GROUP = 1;

    /**
     * 类型为项
     */
    public static final int TYPE_ITEM = 2;

    /**
     * 类型
     */
    private int type;

    /**
     * 日期：显示打头
     */
    private String date;

    /**
     * 支出
     */
    private String expend;

    /**
     * 余额
     */
    private String extra;

    /**
     * 消费详情
     */
    private ConsumeDetail consumeDetail;

    /**
     * 构造方法（组）
     */
    public ConsumeDetailPackaged(String date, String expend, String extra) {
        // Header rows leave consumeDetail null, so callers should check getType before using
        // getConsumeDetail.
        type = TYPE_GROUP;
        this.date = date;
        this.expend = expend;
        this.extra = extra;
    }

    public ConsumeDetailPackaged(ConsumeDetail consumeDetail) {
        // Item rows leave date, expend and extra null; only consumeDetail carries data.
        type = TYPE_ITEM;
        this.consumeDetail = consumeDetail;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getExpend() {
        return expend;
    }

    public String getExtra() {
        return extra;
    }

    public ConsumeDetail getConsumeDetail() {
        return consumeDetail;
    }


    @Override
    public String toString() {
        return "ConsumeDetailPackaged{" +
                "type=" + type +
                ", date='" + date + '\'' +
                ", expend='" + expend + '\'' +
                ", extra='" + extra + '\'' +
                ", consumeDetail=" + consumeDetail +
                '}';
    }
}
