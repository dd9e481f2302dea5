package com.app.widget.timeweel.weel.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 用以确定加入TimeWheelView的宽度
     *
     * @return the maximum item length or -1
     */
    public int getMaximumLength();

}
