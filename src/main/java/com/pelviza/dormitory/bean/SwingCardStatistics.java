/*
 * Holds swipe counts for a group of students, read from JSON into int fields that default to 0.
 * Each count is read on its own; allStu is taken from the reply rather than summed from the
 * others, and nothing checks that the counts agree.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 刷卡统计数据类
 */

public class SwingCardStatistics implements Serializable {

    private int swipeOut = 0;//出门
    private int swipeIn = 0;//进门
    private int swipeNo = 0;//未归
    private int swipeLate = 0;//晚归
    private int allStu = 0;//总人数

    /**
     * 使用JSONObject创建对象
     */
    public SwingCardStatistics(JSONObject jo) {
        // Keys are read in field order; with {"swipeIn":3,"swipeLate":"x"}, swipeIn becomes 3,
        // getInt then throws on swipeLate, the error is printed, and swipeLate and allStu stay 0.
        try {
            if (jo.has("swipeOut")) {
                swipeOut = jo.getInt("swipeOut");
            }
            if (jo.has("swipeIn")) {
                swipeIn = jo.getInt("swipeIn");
            }
            if (jo.has("swipeNo")) {
                swipeNo = jo.getInt("swipeNo");
            }
            if (jo.has("swipeLate")) {
                swipeLate = jo.getInt("swipeLate");
            }
            if (jo.has("allStu")) {
                allStu = jo.getInt("allStu");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSwipeOut() {
        return swipeOut;
    }

    public void setSwipeOut(int swipeOut) {
        this.swipeOut = swipeOut;
    }

    public int getSwipeIn() {
        return swipeIn;
    }

    public void setSwipeIn(int swipeIn) {
        this.swipeIn = swipeIn;
    }

    public int getSwipeNo() {
        return swipeNo;
    }

    public void setSwipeNo(int swipeNo) {
        this.swipeNo = swipeNo;
    }

    public int getSwipeLate() {
        return swipeLate;
    }

    public void setSwipeLate(int swipeLate) {
        this.swipeLate = swipeLate;
    }

    public int getAllStu() {
        return allStu;
    }

    public void setAllStu(int allStu) {
        this.allStu = allStu;
    }

    @Override
    public String toString() {
        return "SwingCardStatistics{" +
                "swipeOut=" + swipeOut +
                ", swipeIn=" + swipeIn +
                ", swipeNo=" + swipeNo +
                ", swipeLate=" + swipeLate +
                ", allStu=" + allStu +
                '}';
    }
}
