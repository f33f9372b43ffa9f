/*
 * Reads a carrier SMS about the data allowance, extracts figures in megabytes, and recalibrates
 * the remaining and total data held by the application's DataController and ConfigController,
 * showing a toast on success. saveInterceptContent is the entry point. It picks built-in keywords
 * or keywords from the "log" preferences and routes the message to one of three parsers. Each
 * parser converts the figure after its keyword and ends in a setDataLeft overload. Parse results
 * and controllers are kept in static fields shared by every call.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradelin.constants.ConveyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsTextUtil {
	
	private static SharedPreferences spLog = null;
	
	private static String interceptContent = null;
	
	private static float leftFlowrate = 0;
	
	private static int isDefault = 0;
	
	private static String keyLeft =null;
	
	private static String keyTotal =null;
	
	private static String keyUsed = null;
	
	private static ConfigController configController = null;
	
	private static DataController dataController=null;
	
	public static String getFlow(String str){
		// Returns the first run of one to nine digits or dots, or an empty string; "120.5MB" gives
		// "120.5".
		Matcher m = Pattern.compile("[0-9\\.]{1,9}").matcher(str);
		return (m.find()) ? m.group() : ""; 
	}
	
	public static String getMsg(String str){
		// Matches a number followed by one or two characters from the bracket set, so "used 2.5GB
		// today" gives "2.5GB". With no match the result is empty, and getFlow of an empty string
		// is empty too.
		Matcher m = Pattern.compile("[0-9\\.]{1,9}[KB|MB|GB]{1,2}").matcher(str);
		return (m.find()) ? m.group() : "";
	}
	
	private static void showTip(Context context, String tipStr){
		ToastUtil.showTips(context, tipStr);
	}
	
	private static void intercept(Context context, String msgStr, String begKey, String endKey){
		float totalData = 0;
		float usedData = 0;
		// A missing key gives index -1, which makes substring throw; the catch then leaves all
		// stored data unchanged.
		int begNum = msgStr.indexOf(begKey);
		int endNum = msgStr.indexOf(endKey);
		int length = msgStr.length();
		try {
			// Cutting at length - 1 drops the message's last character, so a message ending in
			// "5MB" leaves "5M", which is still read as megabytes.
			String totalStr = msgStr.substring(begNum, length - 1);
			String usedStr = msgStr.substring(endNum, length - 1);
			
			String total_str = getMsg(totalStr);
			
			String total_num = getFlow(total_str);
			if(total_num !=null&&!total_num.equals("")){
				// Every figure is converted to megabytes: K divides by 1024, M is kept and G
				// multiplies by 1024. A figure with none of these letters stays 0.
				if (total_str.contains("KB") || total_str.contains("K")) {
					totalData = Float.parseFloat(total_num) / 1024;
				} else if (total_str.contains("MB") || total_str.contains("M")) {
					totalData = Float.parseFloat(total_num);
				} else if (total_str.contains("GB") || total_str.contains("G")) {
					totalData = Float.parseFloat(total_num) * 1024;
				}
				String str = getMsg(usedStr);
				String num = getFlow(str);
				if(num!=null&&!num.equals("")){
					if (str.contains("KB") || str.contains("K")) {
						usedData = Float.parseFloat(num) / 1024;
					} else if (str.contains("MB") || str.contains("M")) {
						usedData = Float.parseFloat(num);
					} else if (str.contains("GB") || str.contains("G")) {
						usedData = Float.parseFloat(num) * 1024;
					}
					// For example, a total of "10GB" is 10240 and a used figure of "2560MB" is
					// 2560, which leaves 7680 MB.
					leftFlowrate = totalData - usedData;
					setDataLeft(context, leftFlowrate, totalData);
					MyLog.error("SMS", "截取成功, 截取内容为 : "+leftFlowrate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void adjustFlowrateByLeftAndUsed(Context context, String msgStr, String begKey, String endKey){
		float leftData = 0;
		float usedData = 0;
		int begNum = msgStr.indexOf(begKey);
		int endNum = msgStr.indexOf(endKey);
		int length = msgStr.length();
		try {
			String leftStr = msgStr.substring(begNum, length - 1);
			String usedStr = msgStr.substring(endNum, length - 1);
			
			String left_str = getMsg(leftStr);
			
			String left_num = getFlow(left_str);
			if(left_num !=null&&!left_num.equals("")){
				if (left_str.contains("KB") || left_str.contains("K")) {
					leftData = Float.parseFloat(left_num) / 1024;
				} else if (left_str.contains("MB") || left_str.contains("M")) {
					leftData = Float.parseFloat(left_num);
				} else if (left_str.contains("GB") || left_str.contains("G")) {
					leftData = Float.parseFloat(left_num) * 1024;
				}
				String str = getMsg(usedStr);
				String num = getFlow(str);
				if(num!=null&&!num.equals("")){
					if (str.contains("KB") || str.contains("K")) {
						usedData = Float.parseFloat(num) / 1024;
					} else if (str.contains("MB") || str.contains("M")) {
						usedData = Float.parseFloat(num);
					} else if (str.contains("GB") || str.contains("G")) {
						usedData = Float.parseFloat(num) * 1024;
					}
					// The total is rebuilt as left plus used, so 1GB left (1024) and 512MB used
					// give a total of 1536 MB.
					setDataLeft(context, leftData, leftData + usedData);
					MyLog.error("SMS", "截取成功, 截取内容为 : "+leftData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void setDataLeft(Context context, float leftData, float totalData){
		// The application object must be a ConveyApplication, or the cast throws.
		configController = ((ConveyApplication)context.getApplicationContext()).getConfigController();
		dataController = ((ConveyApplication)context.getApplicationContext()).getDataController();
		// A negative remainder, for example when used exceeds total, changes nothing and shows no
		// tip.
		if(leftData>=0){
			// Megabytes become bytes with truncation, so 7680 MB gives 8053063680.
			long tempAmount = (long) (totalData*1024*1024);
			long tempLeft = (long) (leftData*1024*1024);
			if(tempLeft<=tempAmount){
				dataController.setLeftData(tempLeft, tempAmount);
				configController.setDataAmount(tempAmount);
				configController.setDataLeft(tempLeft);
				showTip(context, "校准成功");
			} else {
				dataController.setLeftData(tempLeft, tempLeft);
				configController.setDataAmount(tempLeft);
				configController.setDataLeft(tempLeft);
				showTip(context, "校准成功");
			}
		}
	}
	
	private static void setDataLeft(Context context, float leftData){
		configController = ((ConveyApplication)context.getApplicationContext()).getConfigController();
		dataController = ((ConveyApplication)context.getApplicationContext()).getDataController();
		if(leftData>=0){
			// Keeps the stored amount and raises it only when the new remainder exceeds it.
			long amount = configController.getDataAmount();
			long tempLeft = (long) (leftData*1024*1024);
			if(tempLeft<=amount){
				dataController.setLeftData(tempLeft, amount);
				configController.setDataLeft(tempLeft);
				showTip(context, "校准成功");
			} else {
				dataController.setLeftData(tempLeft, tempLeft);
				configController.setDataAmount(tempLeft);
				configController.setDataLeft(tempLeft);
				showTip(context, "校准成功");
			}
		}
		
	}
	
	private static void defaultIntercept(Context context, String msgStr, String key){
		int begNum = msgStr.indexOf(key);
		int length = msgStr.length();
		try {
			interceptContent = msgStr.substring(begNum, length - 1);
			
			String msg = getMsg(interceptContent);
			
			interceptContent = getFlow(msg);
			if(interceptContent !=null&&!interceptContent.equals("")){
				if (msg.contains("KB") || msg.contains("K")) {
					leftFlowrate = Float.parseFloat(interceptContent) / 1024;
				} else if (msg.contains("MB") || msg.contains("M")) {
					leftFlowrate = Float.parseFloat(interceptContent);
				} else if (msg.contains("GB") || msg.contains("G")) {
					leftFlowrate = Float.parseFloat(interceptContent) * 1024;
				}
				setDataLeft(context, leftFlowrate);
				MyLog.error("SMS", "截取成功, 截取内容为 : "+leftFlowrate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveInterceptContent(Context context, String interceptNo, String messageString) {
		// The preferences object is cached on first use, but the mode and keys are read again for
		// every message, so a changed setting applies to the next SMS.
		if(spLog == null){
			spLog = context.getApplicationContext().getSharedPreferences("log", Context.MODE_PRIVATE);
		}
		// isDefault falls back to 1, so the built-in keywords apply until the preference holds
		// another value.
		isDefault = spLog.getInt("isDefault", 1);
		keyLeft = spLog.getString("keyLeft", null);
		keyTotal = spLog.getString("keyTotal", null);
		keyUsed = spLog.getString("keyUsed", null);
		
		if (isDefault == 1) {
			MyLog.error("SMS", "--- is Default");
			// A message containing both 剩余 and 已使用 takes the left-plus-used path before the
			// left-only path, and total-minus-used is tried last. A message that matches none of
			// these is ignored.
			if(messageString.contains("剩余")&&messageString.contains("已使用")){
				adjustFlowrateByLeftAndUsed(context, messageString, "剩余", "已使用");
			}else if(messageString.contains("剩余")){
				defaultIntercept(context, messageString, "剩余");		
			}else if(messageString.contains("总流量")&&messageString.contains("已使用")){
				intercept(context, messageString, "总流量", "已使用");
			}
		} else {
			MyLog.error("SMS", "--- not Default");
			// A custom remaining-data key takes priority over the total/used pair. That pair needs
			// both keys non-empty, otherwise nothing is done.
			if(keyLeft != null && !keyLeft.equals("")){
				defaultIntercept(context, messageString, keyLeft);		
			}else if(keyTotal != null && !keyTotal.equals("") 
					&& keyUsed != null && !keyUsed.equals("")){
				intercept(context, messageString, keyTotal, keyUsed);
			}
		} 
	}
}
