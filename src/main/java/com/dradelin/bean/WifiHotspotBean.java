/*
 * Mutable record of name, model, signal level, bssid, ssid, frequency, capabilities and head icon.
 */
package com.dradelin.bean;

public class WifiHotspotBean {
	public String name;
	public String model;
	public int level;
	public String bssid;
	public String ssid;
	public int frequency;
	public String capabilities;
	public int headIcon;
}
