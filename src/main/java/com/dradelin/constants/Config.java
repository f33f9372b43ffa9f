/*
 * Fixed settings kept as interface constants, so they are implicitly static and final; SP_NAME
 * names the private preferences file that ConveyApplication opens.
 */
package com.dradelin.constants;

/**
 *  配置类, 用于保存一些静态变量. 
 *  以后不应该频繁的变动
 */
public interface Config {
    public static final boolean DEVELOPER_MODE = false;
    public static final boolean DEBUG = true;
    public static final String SP_NAME = "aidian_sp";
    public static final String SP_FOR_USER = "aidian_user_sp_";
    public static final String LOG_NAME = "aidian/Log_";
    public static final String DATABASE_NAME="aidian.db";
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_CACHE_TABLE="cache";
    
    /**
     * Port suffix that already includes the colon, ready to append to a host name.
     */
    public static final String SERVER_PORT = ":80";
}
