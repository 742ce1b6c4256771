/*
 * Compile-time settings for the app's target build: the server selection flag, push messaging
 * identifiers, host domains, page paths to append to them, the web service endpoint name and the
 * store link.
 */
package com.belrazo.cloudgroupware.Util.data;

/*******************************     타겟별 서비스 설정    *******************************/
public class AppData {

    /**
     * Target server flag that AppUtil.getServerUrl reads: "real", "dev" or "sub".
     */
    public static final String SERVER_TYPE = "real";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String FCM_SERVER_KEY = "YOUR_FCM_SERVER_KEY";
    public static final long SPLASH_DELAY = 100;

    /* WebView URLs */
    public static final String URL_DEV_MGM = "lab-gwapp";
    public static final String URL_REAL_MGM = "gwsnsws";

    public static final String URL_HTTP = "http://";
    public static final String URL_HTTPS = "https://";

    /**
     * 특수문자 / 는 넣어야함.
     */
    public static final String URL_LOGINPAGE = "/pinLogin.aspx?lang=";
    /**
     * Like the login path, this ends with an open lang= parameter, so the language code is
     * appended directly to the string.
     */
    public static final String URL_REGPAGE = "/Login.aspx?isapp=YES&lang=";
    public static final String URL_MAINPAGE = "/snsmobile/snsMobileMain.aspx";

    public static final String URL_PINREGPAGE = "/RegPin.aspx";

    /* WebService URLs */
    public static final String WEB_SERVICE_URL = "ezMGMWITHSSL.asmx";
    /**
     * Hosts are bare names with no scheme or trailing slash, so a scheme goes in front and a page
     * path starting with a slash goes after.
     */
    public static final String URL_DOMAIN_SUB = "sub.groupware.example";
    public static final String URL_DOMAIN_REAL = "main.groupware.example";

    public static final String URL_DOMAIN_DEV = "dev.groupware.example";
    public static final String URL_M = "m.";
    public static final String URL_T = "t.";

    /**
     * The market: scheme opens the app's listing in the Play Store app instead of a browser.
     */
    public static final String MARKET_URL = "market://details?id=com.belrazo.cloudgroupware";
}
