// Stand-in for the 360 camera SDK's ActionListener: receives a play manager's events (action id and arguments).
package com.qihoo.jiasdk.core.action.listener;

public interface ActionListener {
    int getProperty();

    Object actionPerformed(int actionId, Object... param);
}
