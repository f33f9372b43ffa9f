/*
 * Single-method callback that receives a FileBean through sentSuccess.
 */
package com.dradelin.callback;

import com.dradelin.bean.FileBean;

public interface IonSentListener {

	public void sentSuccess(FileBean fileBean);
}
