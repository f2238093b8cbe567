package com.zenrerex.nuovosmarthome;

@SuppressWarnings("ALL")
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.zenrerex.nuovosmarthome";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "productionflavor";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";
	public static final String API = "https://www.smarthome.example/";
	public static final String APPNAME = "HOMECTRL";
}
