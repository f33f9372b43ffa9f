/*
 * Mutable pair of a card name, null until set, and a code.
 */
package com.dradelin.bean;

public class CardBean {
	public String cardName = null;
	public int cardCode;
}
