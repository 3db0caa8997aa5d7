/*
 * Plain static fields that the application writes at start and other code reads and writes
 * directly. There is no locking, and the defaults are null and 0 until something sets them.
 */
package com.welrozo.app;

/**
 * The city in use. LocateCity/LocateCode pick the channel lists; the ByLocation pair is the city
 * the location service found (null while unknown). When USER_SETTED_LOCATE is true the user chose
 * the city by hand and location updates leave LocateCity/LocateCode alone.
 */
public class BuloSettings {
	public static String LocateCity = null;
	public static int LocateCode = 0;
	public static String LocateCityByLocation = null;
	public static int LocateCodeByLocation = 0;
	public static String SettingProvice = null;
	public static boolean USER_SETTED_LOCATE = false;
}
