/*
 * Key names for values stored in SharedPreferences: button settings, game download counts with
 * their timestamp, the auto-clean flag and screen metrics.
 */
package com.dradelin.constants;

/**
 * Preference字段key
 *
 */
public class PreferenceKey {
	
	public static final String K_CONFIG_BTN_01="config_btn_01";
	public static final String K_CONFIG_BTN_02="config_btn_02";
	
    public static final String K_HAVE_CLICK_GAME = "have_click_game";
    //记录下载游戏数量和时间戳
    public static final String K_SAVE_GAME_NUM = "save_game_num";
    public static final String K_SAVE_GAME_NUM_TIME = "save_game_num_time";
    
    /**
     * Stored under "isAutoClean", a name unlike the constant, so readers must use the constant.
     */
    public static final String K_auto_clean_trash="isAutoClean";
    /**屏幕密度*/
    public static final String K_screenDensity="screenDensity";
    public static final String K_screenWidth="screenWidth";
    public static final String K_screenHeight="screenHeight";

}
