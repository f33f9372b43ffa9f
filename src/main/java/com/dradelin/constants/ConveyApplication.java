/*
 * Application subclass. In onCreate it records itself for static access, registers with JPush
 * using alias and tag "push_plug", and opens the SP_NAME preferences. It then builds one
 * ConfigController and one DataController on the application context. Until onCreate runs,
 * getContext, getAppPreferences and both controller getters return null.
 */
package com.dradelin.constants;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.dradelin.util.ConfigController;
import com.dradelin.util.DataController;

import java.util.HashSet;
import java.util.Set;

public class ConveyApplication extends Application {
	
	private static ConveyApplication application = null;
    /**
     * Static, so every instance shares it; it is assigned in onCreate.
     */
    protected static SharedPreferences mAppPreferences = null;
    
    /**WindowManager参数*/
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    
    private ConfigController configCtr = null;
    private DataController dataCtr = null;
    	
    public static ConveyApplication getContext() {
        return application;
    }

	/**
	 * The null checks stop a second call from replacing controllers that already exist.
	 */
	private void init() {
		if (configCtr == null) {
			configCtr = new ConfigController(getApplicationContext());
		}

		if (dataCtr == null) {
			dataCtr = new DataController(getApplicationContext());
		}
	}
	
	public SharedPreferences getAppPreferences() {
        return mAppPreferences;
    }
	
	public ConfigController getConfigController() {
		return configCtr;
	}

	public DataController getDataController() {
		return dataCtr;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// From this point on getContext returns this instance; before it, getContext returns null.
		application = this;
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		Set<String> set = new HashSet<String>();
		set.add("push_plug");
		JPushInterface.setAliasAndTags(this, "push_plug", set);
		
		mAppPreferences = this.getSharedPreferences(Config.SP_NAME,
				Context.MODE_PRIVATE);
		mAppPreferences.edit().commit();
		// Runs last, after the preferences are open.
		init();
	}
        
    /**
     * @return 返回WindowManager参数设置类对象
     */
    public WindowManager.LayoutParams getMywmParams() {
        // Returns the single LayoutParams object created with this Application, so a change made
        // by one caller is seen by every other caller.
        return wmParams;
    }
    
}
