/*
 * Keeps a static context and package name set through init, and reads that package's PackageInfo
 * and version name from the PackageManager. init must run before either getter.
 */
package com.dalrirel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
	private static Context mContext;
	private static String mPackageName;
	private static final String TAG = "AppInfo";

	public static void init(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}
	
	public static PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		
		try {
			PackageManager pm = mContext.getPackageManager();
		    pi = pm.getPackageInfo(mPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return pi;
	}
	
	public static String getVersionName() {
		String versionName = null;

		// When the package is not found, getPackageInfo returns null; the NullPointerException
		// that follows is caught here, and the method returns null.
		try {
			versionName = getPackageInfo().versionName;
		} catch (NullPointerException e) {
			Log.e(TAG, " PackageInfo is null when getPackageInfo()");
		}
		return versionName;
	}
}
