/*
 * Shared string keys for Intent extras, plus several broadcast action names. They are kept as
 * interface constants so that senders and receivers use identical text. The push-game and flow
 * keys have the same values as the like-named constants in AppData, so either constant names the
 * same extra. A key must be unique within one Intent, because a second putExtra with the same key
 * replaces the first value.
 */
package com.dradelin.constants;

/**
 * Intent传值KEY
 *
 */
public interface IntentExtra {
    public static final String USER_ALBUM_ID = "user_album_id";
    public static final String USER_ALBUM_NAME = "user_album_name";
    public static final String USER_ID = "user_id";
    
    public static final String NEARBY_DETAIL = "nearby_detail";
    
    public static final String CONTACT_DETAIL = "contact_detail";
    
    /**
     * Its value is dotted, like an action name, unlike the underscore form of most extra keys.
     */
    public static final String MSG_MESSAGE_UNREAD_BROADCAST = "msg.message.unread.broadcast";
    
    public static final String SEND_FLOWER_USER_ID = "send_flower_user_id";
    
    public static final String INVITE_PLAY_BE_USER_ID = "invite_play_be_user_id";
    
    public static final String SERVICE_GAME_DETAIL = "service_game_detail"; 
    
    /**
     * The value reads "regsit", which differs from the constant's name, so code should refer to
     * the constant rather than retype the string.
     */
    public static final String QUICK_REGIST_USER_NAME = "quick_regsit_user_name"; 
    
    public static final String QUICK_REGIST_PASSWORD = "quick_regist_password"; 

    public static final String PHOTO_IS_CUT = "photo_is_cut";
    
    public static final String TEMP_IMAGE_URI = "temp_image_uri";
	public static final String TEMP_IMAGE_MEMORY_URI = "temp_image_memory_uri";
	
	public static final String TAKE_PHOTO_CLASS_NAME = "take_photo_class_name";
	public static final String TAKE_PHOTO_TIP = "take_photo_tip";
	public static final String TAKE_PHOTO_PARAMS = "take_photo_params";
	
	/**
	 * The plain value "data" matches any other "data" extra put into the same Intent, and
	 * whichever is written last wins.
	 */
	public static final String BITMAP_DATA = "data";
	
	public static final String MSG_RESEND_OPTION = "msg_resend_option";
	
	public static final String GAME_NAME = "game_name";
	public static final String GAME_APK_NAME = "game_apk_name";//点击的动态传的应用名称
	
	public static final String GAME_ID = "game_id";
	
	public static final String GAME_DETAIL = "game_detail";
	
	public static final String COMMENT_PIC_URL = "comment_pic_url";
	
	public static final String COMMENT_PIC_ID = "comment_pic_id";
	
	/**
	 * These two actions have different values, so a receiver registered for one does not get
	 * broadcasts of the other.
	 */
	public static final String ACTION_REFRESH_INSTALL_PACKAGE = "action_refresh_install_package";
	public static final String ACTION_REFRESH_INSTALL_PACKAGE_LIST = "action_refresh_install_package_list";
	
	public static final String COMMON_BASE_OBJECT = "common_base_object";
	
	//朋友圈专用上传图页面标题和通知首页更换推送图
	public static final String PAGE_BANNER_TITLE = "page_banner_title";
	public static final String ACTION_UPDATE_CHANGE = "action_update_change";
	
	//用于首页跳转webview的url
	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_TITLE = "webview_title";
	
	/**
	 * The value reads "uddate", which differs from the constant's name, so code should refer to
	 * the constant rather than retype the string.
	 */
	public static final String ACTION_UPDATE_NOTIFY = "action_uddate_notify";
	
	public static final String DYNAMIC_TAG_DELETE = "dynamic_tag_delete";//动态标签的删除
	
	public static final String RATE_TITLE="rate_title";//流量/资费-名称
	public static final String RATE_CATEGORY="rate_category";//流量/资费-分类
	public static final String RATE_ID="rate_id";//流量/资费-详情id
	/**
	 * 推送进游戏游戏下载URL
	 */
	public static final String PUSH_GAME_DOWNLOAD_URL = "push_game_download_url";
	/**
	 * 推送进游戏游戏图片URL
	 */
	public static final String PUSH_GAME_PIC_URL = "push_game_pic_url";
	/**
	 * 存储相册图片
	 */
	public static final String ABLUM_PIC_URLS = "ablum_pic_urls";
	/**
	 * true动态页面，只执行朋友圈接口，false联网逻辑不变
	 */
	public static final String IS_CHECK_PLAYING = "is_check_palying";
	/**
	 * 自动调节流量
	 */
	public static final String ACTION_AUTO_ADJUST_FLOWRATE = "com.aidian.flowrate.auto.adjust.everyday";
	
	/**
	 * 自动清理内存垃圾
	 */
	public static final String ACTION_AUTO_CLEAN_TRASH = "com.aidian.flowrate.auto.clean.everyday";

	/**今日手机流量*/
	public static final String FLOW_TODAY_MOBLIE = "flow_today_mobile"; 
	/**今日WIFI流量*/
	public static final String FLOW_TODAY_WIFI = "flow_today_wifi";
	/**本月手机剩余流量*/
	public static final String FLOW_MONTH_REST = "flow_month_rest";
	/**本月截至目前WIFI流量*/
	public static final String FLOW_MONTH_WIFI = "flow_month_wifi";
	/**本月截至目前Gprs流量*/
	public static final String FLOW_MONTH_GPRS = "flow_month_gprs";
}
