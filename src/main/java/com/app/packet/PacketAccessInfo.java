/*
 * Carries the state of one pending server request: caller data, the Handler and optional listener
 * to notify, and the reply outcome. Receivers store the parsed reply with setResult and mark
 * failures with setError before handing the info to a finish task. Constructors without a Bundle
 * start from an empty one.
 */
package com.app.packet;

import android.os.Bundle;
import android.os.Handler;

public class PacketAccessInfo
{
	/**
	 * Null when built by a constructor without a listener.
	 */
	final PacketAccessListener mListener;
	final Bundle mData;
	final Handler mHandler;
	
	/* 是否接收到包，且错误 */
	boolean mhasError = false;
	
	public PacketAccessInfo(Bundle data, Handler handler)
	{
		this.mData = data;
		this.mHandler = handler;
		this.mListener = null;
	}
	
	public PacketAccessInfo(Handler handler)
	{
		this.mData = new Bundle();
		this.mHandler = handler;
		this.mListener = null;
	}
	
	public PacketAccessInfo(Bundle data, Handler handler, PacketAccessListener listener)
	{
		this.mData = data;
		this.mHandler = handler;
		this.mListener = listener;
	}
	
	public PacketAccessInfo(Handler handler, PacketAccessListener listener)
	{
		this.mData = new Bundle();
		this.mHandler = handler;
		this.mListener = listener;
	}
	
	public PacketAccessListener getListener()
	{
		return mListener;
	}
	
	public Bundle getData()
	{
		return mData;
	}
	
	public Handler getHandler()
	{
		return mHandler;
	}
	
	/**
	 * The result is nested in mData under the key result, so getData exposes it too and a later
	 * call replaces the earlier one.
	 */
	public void setResult(Bundle result)
	{
		mData.putBundle("result", result);
	}
	
	public Bundle getResult()
	{
		return mData.getBundle("result");
	}
	
	public void setError(boolean error)
	{
		this.mhasError = error;
	}
	
	/**
	 * 是否有错误
	 */
	public boolean hasError()
	{
		return mhasError;
	}
}
