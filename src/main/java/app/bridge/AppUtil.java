/*
 * Static helpers used across the app: settings reads and writes that only pass through to
 * PrefUtil, the launcher badge broadcast, the server address, the app language, and a few device
 * queries. Several helpers build on each other. setBadgeNumber finds the launcher activity with
 * getLauncherClassName and saves the count as "curBadge". getServerUrl checks the "ServerUrl"
 * setting before any built-in address. The language helpers keep a code in "LANG", which
 * initUserLanguage fills on first run and getUserLanguageCode turns into the server's number.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.belrazo.cloudgroupware.Util.CustomLog;
import com.belrazo.cloudgroupware.Util.DeviceInfo;
import com.belrazo.cloudgroupware.Util.data.AppData;
import com.belrazo.cloudgroupware.Util.data.PrefUtil;

import java.util.List;
import java.util.Locale;

/**
 * Static helpers, and the preference methods only forward to PrefUtil.
 */
public class AppUtil {
	
	/**
	 * getPreferenceString (preferences에서 설정값 get)
	 */	
	public static String getStringPref(Context mcontext, String key) {
		//getSharedPreferences 값 추출
		return PrefUtil.getPreferenceString(mcontext, key);
	}

	/**
	 * getStringPref with the value returned when the key is absent.
	 */
	public static String getStringPref(Context mcontext, String key, String defaultValue) {
		// Unlike the two-argument form, which falls back to "", the caller chooses what an absent
		// key gives, for example "0" for the widget's badge.
		return PrefUtil.getPreferenceString(mcontext, key, defaultValue);
	}
	
	/**
	 * getPreferenceBoolean (preferences에서 설정값 get)
	 */
	public static boolean getPreferenceBoolean(Context mcontext, String key) {
		//getSharedPreferences 값 추출
		return PrefUtil.getPreferenceBoolean(mcontext, key);
	}
	
	/**
	 * getPreferenceInteger (preferences에서 설정값 get)
	 */
	public static int getIntPref(Context mcontext, String key) {
		//getSharedPreferences 값 추출
		return PrefUtil.getPreferenceInteger(mcontext, key);
	}
	
	/**
	 * setPreference (preferences에서 설정값 set)
	 */
	public static void putPref(Context mcontext, String key, Object anyObject) {
		//setSharedPreferences 값 입력
		PrefUtil.setPreference(mcontext, key, anyObject);
	}

	/**
	 * Returns the first launcher activity whose package matches this app, compared ignoring case,
	 * or null when there is none.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		//create the intent with default action and category
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		//Find all activities that can be performed for the given intent.
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

		// The list holds the launcher activities of every installed app, and the first one of this
		// package wins, so when this app has several launcher activities the order the package
		// manager returns decides.
		for(ResolveInfo info : resolveInfoList){
			if(info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
				return info.activityInfo.name;
		}

		// Reached when this package has no launcher activity, and setBadgeNumber then saves the
		// count but sends no broadcast.
		return null;
	}

	/**
	 * Change state of device for update badge number.
	 */
	public static void setBadgeNumber(Context mcontext, String count) {
		String launcherClassName = getLauncherClassName(mcontext);
		CustomLog.d("setBadgeNumber f > launcherClassName : " + launcherClassName);
		CustomLog.d("setBadgeNumber f > count : " + count);

		// The count is saved before the null check, so the preference changes even when no
		// broadcast is sent.
		PrefUtil.setPreference(mcontext.getApplicationContext(), "curBadge", count );

		if(launcherClassName == null)
			return;

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// The package name is fixed text, so it won't follow a changed application id.
		intent.putExtra("badge_count_package_name", "com.belrazo.cloudgroupware");
		intent.putExtra("badge_count_class_name", launcherClassName);
		// A count that isn't an integer throws NumberFormatException here, after the preference is
		// already saved.
		intent.putExtra("badge_count", Integer.valueOf(count));
		// The broadcast goes to any receiver of that action, and nothing here checks whether a
		// launcher handles it.
		mcontext.sendBroadcast(intent);
	}

	/**
	 * Returns the "ServerUrl" setting when one is saved, else an address chosen by
	 * AppData.SERVER_TYPE and isSSL. A type no branch matches keeps the "" read from the setting,
	 * so isSSL with "sub" returns "".
	 */
	public static String getServerUrl(Context mcontext, boolean isSSL){
		String selectDomain = getStringPref(mcontext, "ServerUrl");
		// A "ServerUrl" setting replaces both domains.
		if (!selectDomain.isEmpty()) {
			return selectDomain;
		}

		// The build type is fixed to "real".
		if(isSSL) {
			// The SSL addresses append DeviceInfo.getDomain's result to a fixed prefix, and the
			// "dev" one also adds a path.
			if (AppData.SERVER_TYPE.equals("real")) {
				selectDomain = "https://service" + DeviceInfo.getDomain("mobile.groupware.example");
			} else if (AppData.SERVER_TYPE.equals("dev")) {
				selectDomain = "http://dev" + DeviceInfo.getDomain("dev.groupware-lab.example") + "/ezMobileMGM";
			}
    	}else{
			if(AppData.SERVER_TYPE.equals("real")) {
				selectDomain = "https://mobile.groupware.example";
			}else if(AppData.SERVER_TYPE.equals("dev")) {
				selectDomain = "https://dev.groupware-lab.example";
			}else if(AppData.SERVER_TYPE.equals("sub")) {
				selectDomain = "http://mobile3.groupware.example";
			}
    	}

		return selectDomain;
	}
	
	/**
	 * Stores the raw language code such as "en", not the number getUserLanguageCode returns.
	 * Locale.setDefault changes the default for the whole process.
	 */
	public static void setLanguage(Context mcontext, String sLang)
	{
		// The code is saved before the locale changes, so initUserLanguage and getUserLanguageCode
		// read it on later runs.
		putPref(mcontext, "LANG", sLang);
		
		Locale myLocale = new Locale(sLang);
		Locale.setDefault(myLocale);
		// The new Configuration carries only the locale, and updateConfiguration applies it to
		// this context's resources, so strings loaded afterwards use the new language.
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		mcontext.getResources().updateConfiguration(config,
				mcontext.getResources().getDisplayMetrics());
	}

	/**
	 * Queries the DATA column for the given content Uri and returns the full path from the first
	 * row.
	 */
	public static String getFilePath(Context mcontext, Uri data)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mcontext.getContentResolver().query(data, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String realPath = cursor.getString(column_index);

		realPath.substring(realPath.lastIndexOf("/") + 1);
		cursor.close();

		return realPath;
	}

	/**
	 * Maps to the server's number code: "ko" is 1, "en" 2, "ja" 3 and "zh" 4. Any other language,
	 * such as "fr", falls back to "1".
	 */
	public static String getUserLanguageCode(Context mcontext) {
		String sLang = getStringPref(mcontext, "LANG");
		
		// With nothing saved, the system locale's language is used without being saved, unlike
		// initUserLanguage. For example, a system language of "ja" gives "3".
		if(sLang.equalsIgnoreCase(""))
		{
			sLang = mcontext.getApplicationContext().getResources().getConfiguration().locale
					.getLanguage();
			CustomLog.d("Check initUserLanguage : " + sLang);
		}

		// The checks ignore case, so a saved "EN" also gives "2".
		if(sLang.equalsIgnoreCase("ko")) sLang = "1";
		else if(sLang.equalsIgnoreCase("en")) sLang = "2";
		else if(sLang.equalsIgnoreCase("ja")) sLang = "3";
		else if(sLang.equalsIgnoreCase("zh")) sLang = "4";
		else sLang = "1";  // 기본 한국어

		return sLang;
	}

	/**
	 * This is the inverse of getUserLanguageCode, and an unknown code returns "".
	 */
	public static String getLocaleFromCode(String langCode) {
		// Going through both methods loses unknown languages: a saved "fr" becomes "1" and then
		// "ko".
		String sLang = "";

		if(langCode.equalsIgnoreCase("1")) sLang = "ko";
		else if(langCode.equalsIgnoreCase("2")) sLang = "en";
		else if(langCode.equalsIgnoreCase("3")) sLang = "ja";
		else if(langCode.equalsIgnoreCase("4")) sLang = "zh";

		return sLang;
	}

	/**
	 * On first run this saves the system language into "LANG", so later calls use that saved value
	 * instead of following the system locale.
	 */
	public static void initUserLanguage(Context mcontext) {
		String sLang = getStringPref(mcontext, "LANG");

		if(sLang.equalsIgnoreCase(""))
		{
			sLang = mcontext.getApplicationContext().getResources().getConfiguration().locale
					.getLanguage();
			CustomLog.d("Check initUserLanguage : " + sLang);
		}
		
		// setLanguage saves and applies the value on every call, so a saved "LANG" is applied
		// again on each start.
		setLanguage(mcontext, sLang);
	}

	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * NEW_TASK is needed because the context may not be an Activity, and the picker is limited to
	 * Google accounts.
	 */
	public static void startAddGoogleAccountIntent(Context context){
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
		context.startActivity(intent);
	}
}
