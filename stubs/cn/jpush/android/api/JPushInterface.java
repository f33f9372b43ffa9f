/*
 * Stand-in for the JPush client SDK, which no registry serves. There is no push server: the
 * calls only record what they are given, and pushes reach the app as broadcasts to its receiver,
 * which tests send themselves with the action and extra names below.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean debugMode = false;
	private static boolean initialised = false;
	private static String alias = null;
	private static Set<String> tags = Collections.emptySet();
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	private JPushInterface() {
	}

	/**
	 * In JPush this turns on the SDK's debug logging; here the flag is only stored for
	 * isDebugMode.
	 */
	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * In JPush this starts the push service and its registration; here it only sets the flag that
	 * isInitialised reports.
	 */
	public static synchronized void init(Context context) {
		initialised = true;
	}

	/**
	 * Keeps the alias and a copy of the tags; a null tag set is kept as an empty one.
	 */
	public static synchronized void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		alias = newAlias;
		tags = newTags == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new HashSet<String>(newTags));
	}

	/**
	 * Keeps the builder under its id; a later builder with the same id replaces it.
	 */
	public static synchronized void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/**
	 * Nothing here ever stops pushing, so there is nothing to resume.
	 */
	public static void resumePush(Context context) {
	}

	public static synchronized boolean isDebugMode() {
		return debugMode;
	}

	public static synchronized boolean isInitialised() {
		return initialised;
	}

	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Set<String> getTags() {
		return tags;
	}

	/**
	 * Returns the builder set under this id, or null if none was.
	 */
	public static synchronized CustomPushNotificationBuilder getPushNotificationBuilder(int id) {
		return builders.get(id);
	}
}
