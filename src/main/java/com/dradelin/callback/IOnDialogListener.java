/*
 * Declares two onDialogClick overloads that differ only by a trailing checkID int.
 */
package com.dradelin.callback;

public interface IOnDialogListener {

	/*** 对话框回调接口*/
	public void onDialogClick(int which,int position, Object obj);
	public void onDialogClick(int which,int position, Object obj,int checkID);
	
	
}
