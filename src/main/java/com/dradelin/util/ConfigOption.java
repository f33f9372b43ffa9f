/*
 * Plain in-memory holder for the plan's total amount, remaining amount and monthly settle day,
 * defaulting to 0, 0 and the 1st; it does no checking itself, and ConfigController checks values
 * before calling its setters.
 */
package com.dradelin.util;

public class ConfigOption
{
	public final static int DEFAULT_DATA_AMOUNT = 0;
	public final static int DEFAULT_DATA_LEFT = 0;
	
	private long dataAmount = DEFAULT_DATA_AMOUNT;
	private long dataLeft = DEFAULT_DATA_LEFT;
	private int settleDay = 1;/*1为每月1号*/

	public long getDataAmount()
	{
		return dataAmount;
	}
	public long getDataLeft()
	{
		return dataLeft;
	}
	public int getSettleDay()
	{
		return settleDay;
	}
	public void setDataAmount(long dataAmount)
	{
		this.dataAmount = dataAmount;
	}
	public void setDataLeft(long dataLeft)
	{
		this.dataLeft = dataLeft;
	}
	public void setSettleDay(int settleDay)
	{
		this.settleDay = settleDay;
	}
}
