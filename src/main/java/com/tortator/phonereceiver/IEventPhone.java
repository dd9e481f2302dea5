/*
 * Callback contract that is invoked when the phone's call state changes.
 */
package com.tortator.phonereceiver;

public interface IEventPhone {
    /**
     * 手机来电状态
     */
    void phoneState();
}
