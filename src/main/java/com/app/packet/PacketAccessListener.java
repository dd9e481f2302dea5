package com.app.packet;

/** 向服务器发包监听 */
public interface PacketAccessListener {
}
