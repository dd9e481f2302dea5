/*
 * Callback that starts the given activity class, passing a Bundle along.
 */
package com.app.listener;

import android.os.Bundle;

public interface StartActivityListener {
    void onStartActivity(Class<?> clz, Bundle bundle);
}
