/*
 * Keeps the data-plan settings, floating-window position and display toggles in memory and mirrors
 * them to two SharedPreferences files. DATA_AMOUNT_TAG holds the amounts, settle day, window
 * position and first-check flag, and FLOW_OPTION holds the four boolean toggles. The constructor
 * loads everything once; getters read the in-memory copy, and each setter checks its rules where
 * it has any, updates memory and commits synchronously. getDataStatus and getLeftDays derive a
 * usage message from the stored settle day and the figures the caller passes in.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;
import java.util.Date;

public class ConfigController
{
	/**
	 * Holds the amount, remaining amount and settle day; every other setting lives in this class's
	 * own fields.
	 */
	private ConfigOption option = new ConfigOption();
	private Context ctx = null;
	private SharedPreferences sp = null;
	private SharedPreferences spFlow = null;
	
	private int x = 0;
	private int y = 0;
	
	private boolean isFisrtCheckFlowrate = true;
	
	private boolean noPic = false;
	private boolean onMonitor = true;
	private boolean hideFloatWhilePlay = true;
	private boolean showFloat = true;
	
	public final static String SHARED_DATA__TAG = "sd";
	public final static String DATA_AMOUNT_KEY = "da";
	public final static String DATA_LEFT_KEY = "da_left";
	public final static String SETTLE_DAY_KEY = "sd";
	public final static String X_WINDOW_KEY = "xw";
	public final static String Y_WINDOW_KEY = "yw";
	public final static String FIRST_CHECK_FLOWRATE = "fcf";
	
	public final static String NO_PIC_MODE = "picMode";
	public final static String ON_MONITOR = "monitor";
	public final static String SHOW_FLOAT = "showFloat";
	public final static String HIDE_FLOAT_WHILE_PLAY = "hideFloatWhilePlay";
	
	public ConfigController(Context ctx)
	{
		this.ctx = ctx;
		this.sp = this.ctx.getSharedPreferences("DATA_AMOUNT_TAG", 0);
		this.spFlow = ctx.getSharedPreferences("FLOW_OPTION", 0);
		
		loadOption();
	}
	private void loadOption()
	{
		option.setDataAmount(sp.getLong(DATA_AMOUNT_KEY, 0));
		option.setDataLeft(sp.getLong(DATA_LEFT_KEY, 0));
		
		option.setSettleDay(sp.getInt(SETTLE_DAY_KEY, 1));
		
		// Defaults place the window near the right edge at 80% of the height; e.g. a 1080 by 1920
		// screen gives x 950 and y 1536.
		x = sp.getInt(X_WINDOW_KEY, Util.getScreenWidth(ctx) -130);
		y = sp.getInt(Y_WINDOW_KEY, Util.getScreenHeight(ctx) * 80 / 100);
		
		isFisrtCheckFlowrate = sp.getBoolean(FIRST_CHECK_FLOWRATE, true);
		
		noPic = spFlow.getBoolean(NO_PIC_MODE, false);
		onMonitor = spFlow.getBoolean(ON_MONITOR, true);
		hideFloatWhilePlay = spFlow.getBoolean(HIDE_FLOAT_WHILE_PLAY, true);
		showFloat = spFlow.getBoolean(SHOW_FLOAT, true);
	}
	
	/**
	 * Always stores false, so after the next load isFisrtCheckFlowrate reports false.
	 */
	private void saveFirstCheckFlowrate()
	{
		Editor editor = sp.edit();
		editor.putBoolean(FIRST_CHECK_FLOWRATE, false);
		editor.commit();
	}
	
	/**
	 * Rewrites all four toggles together, so each toggle setter must update its field before
	 * calling this.
	 */
	private void saveFlowOption()
	{
		Editor editor = spFlow.edit();
		editor.putBoolean(NO_PIC_MODE, isNoPic());
		editor.putBoolean(ON_MONITOR, isOnMonitor());
		editor.putBoolean(HIDE_FLOAT_WHILE_PLAY, isHideFloatWhilePlay());
		editor.putBoolean(SHOW_FLOAT, isShowFloat());
		editor.commit();
	}
	
	/**
	 * Writes only the two amounts; the settle day and window position keep their last saved
	 * values.
	 */
	private void saveFlowrate()
	{
		Editor editor = sp.edit();
		editor.putLong(DATA_AMOUNT_KEY, option.getDataAmount());
		editor.putLong(DATA_LEFT_KEY, option.getDataLeft());
		editor.commit();
	}
	
	/**
	 * Writes every DATA_AMOUNT_TAG value except the first-check flag, so any setter using it also
	 * persists the current window position and amounts.
	 */
	private void saveOption()
	{
		Editor editor = sp.edit();
		editor.putLong(DATA_AMOUNT_KEY, option.getDataAmount());
		editor.putLong(DATA_LEFT_KEY, option.getDataLeft());
		editor.putInt(SETTLE_DAY_KEY, option.getSettleDay());
		editor.putInt(X_WINDOW_KEY, x);
		editor.putInt(Y_WINDOW_KEY, y);
		editor.commit();
	}
	
	public long getDataAmount()
	{
		return option.getDataAmount();
	}
	
	public long getDataLeft()
	{
		return option.getDataLeft();
	}
	
	public String getDataStatus(float used,long total)
	{
		if (total <= 0)
		{
			return "您还没有设置套餐流量,请点击设置";
		}
		
		int days = getLeftDays();
		
		float left = total - used;
		
 		// Long integer division: a total of 1000 gives 300, so 700 used still counts as
 		// sufficient; a total of 5 gives 1.
 		if (left >= 3 * total / 10)
 		{
 			return "剩余流量充足，请放心使用";
 		}
 		// Assumes a 30-day cycle: the remaining amount must cover the remaining days at the
 		// average daily use so far, and more than 20% must remain. Example: total 1000, used 750,
 		// 10 days left needs 375, so 250 is insufficient. With 30 or 31 days left the float divisor
 		// is zero, giving infinity or NaN, so this test fails without throwing.
 		if (left >= (days * (used / Math.max(30 - days, 0))) && (left > 2 * total /10))
 		{
 			return "剩余流量充足，请放心使用";
 		}
 		// Reached only when both sufficiency tests fail, which any negative remainder guarantees
 		// because it is below 20% of a positive total.
 		if (left < 0)
 		{
 			return "流量已用完";
 		}
 		return "剩余流量不足，建议节省流量或增加套餐";
	}
	
	/**
	 * Counts days until the next settle day; on the settle day itself it counts to next month's
	 * settle day.
	 */
	public int getLeftDays()
	{
		Date date = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		int settle = option.getSettleDay();
		
		int days = 0;
		if (nowDay < settle)
		{
			// E.g. today the 10th and settle day 25 gives 15 days.
			days = settle - nowDay;
		}
		else
		{
			Calendar next = Calendar.getInstance();
			next.setTime(date);
			
			int month = now.get(Calendar.MONTH)+1;
			if (month < 12)
			{
				// Calendar is lenient, so a settle day past the end of next month rolls into the
				// month after, e.g. 31 in a 30-day month lands on the 1st.
				next.set(Calendar.MONTH, month);
				next.set(Calendar.DAY_OF_MONTH, settle);
				// E.g. March 10 (day 69 of a non-leap year) with settle day 5: April 5 is day 95,
				// giving 26.
				days = next.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
			}
			else
			{
				// The year is not advanced, so January's day-of-year is added to the days left
				// this year; e.g. December 20 (day 354 of 365) with settle day 5 gives 5 + 11 =
				// 16.
				next.set(Calendar.MONTH, 0);//0为1月份
				next.set(Calendar.DAY_OF_MONTH, settle);
				days = next.get(Calendar.DAY_OF_YEAR) + (now.getActualMaximum(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR));
			}
		}
		return days;
	}
	
	public int getSettleDay()
	{
		return option.getSettleDay();
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public boolean isFisrtCheckFlowrate()
	{
		return isFisrtCheckFlowrate;
	}
	
	public boolean isHideFloatWhilePlay()
	{
		return hideFloatWhilePlay;
	}
	
	public boolean isNoPic()
	{
		return noPic;
	}
	
	public boolean isOnMonitor()
	{
		return onMonitor;
	}
	
	public boolean isShowFloat()
	{
		return showFloat;
	}
	
	/**
	 * Accepts zero or more; saveOption also writes the current window position and the other
	 * amount.
	 */
	public boolean setDataAmount(long dataAmount)
	{
		boolean result = false;
		if (dataAmount >= 0)
		{
			option.setDataAmount(dataAmount);
			saveOption();
			result = true;
		}
		
		return result;
	}
	
	public boolean setDataLeft(long dataLeft)
	{
		boolean result = false;
		if (dataLeft >= 0)
		{
			option.setDataLeft(dataLeft);
			saveOption();
			result = true;
		}
		return result;
	}
	
	public void setFisrtCheckFlowrate(boolean isFisrtCheckFlowrate)
	{
		this.isFisrtCheckFlowrate = isFisrtCheckFlowrate;
		
		saveFirstCheckFlowrate();
	}
	
	/**
	 * Requires a positive amount and 0 <= left <= amount; e.g. (1000, 1200) and (0, 0) return
	 * false and change nothing.
	 */
	public boolean setFlowrateData(long dataAmount, long dataLeft)
	{
		boolean result = false;
		if (dataAmount <= 0 || dataLeft < 0 || (dataAmount < dataLeft))
		{
			
		}
		else
		{
			option.setDataAmount(dataAmount);
			option.setDataLeft(dataLeft);
			
			saveFlowrate();
			result = true;
		}
		
		return result;
	}
	
	public void setHideFloatWhilePlay(boolean hideFloatWhilePlay)
	{
		this.hideFloatWhilePlay = hideFloatWhilePlay;
		
		saveFlowOption();
	}
	
	public void setNoPic(boolean noPic)
	{
		this.noPic = noPic;
		
		saveFlowOption();
	}
	
	public void setOnMonitor(boolean onMonitor)
	{
		this.onMonitor = onMonitor;
		
		saveFlowOption();
	}
	
	public boolean setSettleDay(int settleDay)
	{
		boolean result = false;
		// Accepts 0 through 31; only the range is checked, not whether that day exists in a given
		// month.
		if (settleDay < 0 || settleDay > 31)
		{
			
		}
		else
		{
			option.setSettleDay(settleDay);
			saveOption();
			result = true;
		}
		
		return result;
	}
	
	public void setShowFloat(boolean showFloat)
	{
		this.showFloat = showFloat;
		saveFlowOption();
	}
	/**
	 * Each move commits the whole option set through saveOption.
	 */
	public void setX(int x)
	{
		this.x = x;
		
		saveOption();
	}
	public void setY(int y)
	{
		this.y = y;
		
		saveOption();
	}
}
