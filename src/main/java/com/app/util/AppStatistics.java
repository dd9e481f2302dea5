/*
 * Declares two statistics hooks: one sends the statistics and one updates them.
 */
package com.app.util;

public interface AppStatistics {

    void statsSend();

    void statsUpdate();
}
