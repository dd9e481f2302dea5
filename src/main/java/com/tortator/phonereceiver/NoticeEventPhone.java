/*
 * Holds an IEventPhone and forwards call() to its phoneState() method.
 */
package com.tortator.phonereceiver;

public class NoticeEventPhone {
    private IEventPhone  ep;
    public NoticeEventPhone(IEventPhone ep){
        this.ep = ep;
    }
    public void call(){
        ep.phoneState();
    }
}
