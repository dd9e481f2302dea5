/*
 * Groups one month's flower total and net total with the items that make up that month, kept as
 * strings and a list exactly as set.
 */
package com.app.bean;

import java.util.List;

/**
 * 花朵明细，按月份汇总
 */
public class FlowerDetail {
    private String monthOfYear;//月份
    private String totalFlowerAmount;//花朵总数
    private String totalNetAmount;//流水总数
    /**
     * Null until setFlowerList runs; the getter hands back the same list, not a copy. Unlike the
     * payment beans, this class is not Serializable.
     */
    private List<FlowerDetailItem> flowerList;

    public String getMonthOfYear() {
        return monthOfYear;
    }

    public void setMonthOfYear(String monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    public String getTotalFlowerAmount() {
        return totalFlowerAmount;
    }

    public void setTotalFlowerAmount(String totalFlowerAmount) {
        this.totalFlowerAmount = totalFlowerAmount;
    }

    public String getTotalNetAmount() {
        return totalNetAmount;
    }

    public void setTotalNetAmount(String totalNetAmount) {
        this.totalNetAmount = totalNetAmount;
    }

    public List<FlowerDetailItem> getFlowerList() {
        return flowerList;
    }

    public void setFlowerList(List<FlowerDetailItem> flowerList) {
        this.flowerList = flowerList;
    }

    @Override
    public String toString() {
        return "FlowerDetail{" +
                "monthOfYear='" + monthOfYear + '\'' +
                ", totalFlowerAmount='" + totalFlowerAmount + '\'' +
                ", totalNetAmount='" + totalNetAmount + '\'' +
                ", flowerList=" + flowerList +
                '}';
    }
}
