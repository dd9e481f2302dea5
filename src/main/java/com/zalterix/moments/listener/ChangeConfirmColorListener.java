/*
 * Declares one callback, change, that receives an integer button status.
 */
package com.zalterix.moments.listener;

public interface ChangeConfirmColorListener {

    void change(int btnStatus);
}
