/*
 * Callback interface through which a media player reports preparation failure, completion, seek
 * completion, duration and buffer percentage.
 */
package com.dorvovo;

public interface MusicInfo
{
	public void onPrepareFail();
	public void onComplete();
	public void onSeekComplete();
	public void onGetDuration(int AllTime);
	public void onGetBufferPercent(int percent);
}
