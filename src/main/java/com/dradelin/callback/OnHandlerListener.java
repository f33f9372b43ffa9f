package com.dradelin.callback;

/**
 * Called after the Handler has handled the message with code what.
 */
public interface OnHandlerListener {

	/**
	 * Handler处理完消息
	 * @param what 消息码
	 */
	public void handleMessage(int what);
}
