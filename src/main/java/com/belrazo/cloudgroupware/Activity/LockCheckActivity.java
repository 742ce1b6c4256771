/*
 * Shows a server-hosted PIN lock page in a WebView, lets it hand off to fingerprint
 * authentication, and finishes with result code 300 once the lock is lifted. onCreate binds the
 * views and the JavaScript bridge, and every onResume reconfigures the WebView through
 * loadLoginPage, which loads pinLogin.aspx with the user language and the stored login cookie.
 * startBiometric launches BiometricDemoActivity. onActivityResult keeps its "result_code" and
 * passes it to the page through sendBiometricResult. An "OK" result leads, 50 ms later, to
 * checkLockState and hideLock, which write preferences and finish. Confirming the back-press
 * dialog clears session cookies and finishes this activity and BelrazoHybridActivity.
 */
package com.belrazo.cloudgroupware.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.AndroidBridge;
import app.bridge.AppUtil;
import app.bridge.Logger;

import com.belrazo.cloudgroupware.R;
import com.belrazo.cloudgroupware.Util.BiometricDemoActivity;

public class LockCheckActivity extends Activity {

	/**
	 * Matches the BiometricDemoActivity result in onActivityResult; any other request code is
	 * ignored.
	 */
	private final int biometricRequestCode = 500;
	/**
	 * Stays empty until a biometric result arrives. Because onActivityResult runs before onResume,
	 * a non-empty value stops loadLoginPage from reloading the page, so the result is delivered to
	 * the page that is already showing.
	 */
	private String biometricResult = "";

	WebView webView;

	// Android 브릿지 전용 변수
	AndroidBridge jsBridge;

	private String loginFlag;

	/**
	 * PIN 인증 상태 확인
	 */
	private void checkLockState() {
		// The lock exit flag becomes "Y" when MOBILENOTUSE equals "Y" or IPCHECKPASS equals "Y",
		// ignoring case, and "N" otherwise. For example MOBILENOTUSE "y" with an empty IPCHECKPASS
		// gives "Y", while "N" with "n" gives "N".
		String mobileNotUse = AppUtil.getStringPref(getApplicationContext(), "MOBILENOTUSE"); // 접속 허용 여부
		String ipCheckPass = AppUtil.getStringPref(getApplicationContext(), "IPCHECKPASS");

		Logger.logInfo("mobileNotUse : " + mobileNotUse);
		Logger.logInfo("ipCheckPass : " + ipCheckPass);

		if (!mobileNotUse.equalsIgnoreCase("") && mobileNotUse.toUpperCase().equalsIgnoreCase("Y")) {
			mobileNotUse = "Y";
		} else {
			mobileNotUse = "N";
		}
		if (ipCheckPass.toUpperCase().equalsIgnoreCase("Y"))
			mobileNotUse = "Y";

		hideLock(mobileNotUse);
	}

	// 생체인증 결과 반영
	private void onBiometricResult() {
		sendBiometricResult(biometricResult);
	}

	/**
	 * Confirms the exit: clears the in-memory WebView cache (disk files are kept), drops session
	 * cookies, then finishes this activity and the hybrid activity reached through its static
	 * appContext.
	 */
	private void onExitConfirmed(DialogInterface di, int i) {
		di.dismiss();
		webView.clearCache(false);
		CookieManager.getInstance().removeSessionCookies(null);
		finishAfterTransition();
		((BelrazoHybridActivity) BelrazoHybridActivity.appContext).finish();
	}

	/**
	 * Cancel only closes the dialog and clears the memory cache; the lock screen stays up.
	 */
	private void onExitCancelled(DialogInterface di, int i) {
		di.dismiss();
		webView.clearCache(false);
	}

	private SwipeRefreshLayout swipeLayout;

	/**
	 * Turns off pull-to-refresh so a swipe on the lock page never triggers a refresh.
	 */
	private void disableSwipeRefresh() {
		swipeLayout.setEnabled(false);
	}

	/**
	 * 생체인증 페이지 시작
	 */
	public void startBiometric() {

		Logger.logInfo("LockBiometric");
		Intent intent = new Intent(this, BiometricDemoActivity.class);
		startActivityForResult(intent, biometricRequestCode);

	}

	/**
	 * 생체인증 결과 처리
	 */
	public void sendBiometricResult(final String code) {

		try {
			Logger.logInfo("CODE:" + code);
			// Hands the raw code to the page's biometricResult function as a single-quoted
			// JavaScript string literal.
			webView.loadUrl("javascript:biometricResult('" + code + "');");

			// Only "OK", in any case, counts as success. The page is asked to report its login
			// values first, then checkLockState runs 50 ms later on the main looper and finishes
			// the activity.
			if (code.toUpperCase().equalsIgnoreCase("OK")) {
				notifyLoginCheck();
				new Handler(Looper.getMainLooper()).postDelayed(this::checkLockState, 50);

			}
		} catch (Exception e) {
			// Any failure here is only printed; the activity stays on the lock page.
			e.printStackTrace();
		}
	}

	/**
	 * 생체인증 사용가능 여부 확인
	 */
	public Boolean isBiometricAvailable() {
		// Returns true only when the device has a secure keyguard, USE_FINGERPRINT is granted and
		// the fingerprint system feature is present. Each check returns false as soon as it fails.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); // keyguardManager 생성
		PackageManager packageManager = getPackageManager();

		Boolean isKeyguardSecure = keyguardManager.isKeyguardSecure();

		if (!isKeyguardSecure) {
			return false;
		}
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 로그인 여부 알림
	 */
	public void notifyLoginCheck() {
		// mobileNotUse and ipCheckPass here are names evaluated inside the page's script context,
		// not the Java locals of checkLockState.
		webView.loadUrl("javascript:window.android.getLoginCheckValue(mobileNotUse, ipCheckPass);");
	}

	/**
	 * Shows a dialog for SSL errors and decides, for every navigation, whether it stays in the
	 * WebView or goes to another app.
	 */
	public class SslWebViewClient extends WebViewClient {

		Context context; // WebView 클라이언트 Context 객체 선언

		public SslWebViewClient(Context c) {
			this.context = c; // 컨텍스트를 초기화한다.
		}

		// 오류 처리를 위한 메서드
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			int errCode = error.getPrimaryError();

			String errmsg = null;
			// Validity, expiry, host-mismatch and untrusted-certificate errors get string11; every
			// other SSL error gets string12.
			switch (errCode) {
				case SslError.SSL_NOTYETVALID:
				case SslError.SSL_EXPIRED:
				case SslError.SSL_IDMISMATCH:
				case SslError.SSL_UNTRUSTED:
					errmsg = getString(R.string.string11);
					break;
				default:
					errmsg = getString(R.string.string12);
					break;
			}

			// ERROR_MESSAGE
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(errmsg);
			// Both buttons cancel the request, so a page with an SSL error never loads.
			builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});

			// The dialog built by create() is discarded; show() builds and shows its own.
			builder.create();
			builder.show();

		}

		/**
		 * WebView를 대신하여 URL 정보를 처리한다.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Attachment-style URLs (matched case-insensitively) open in an external viewer. URLs
			// on the server's host stay in the WebView. Anything else goes to an external app, and
			// is dropped when no app handles it. Returning true means the WebView never navigates
			// on its own.
			if (url.toLowerCase().indexOf("downloadattach") >= 0 || url.toLowerCase().indexOf("mail_readattach") >= 0 || url.toLowerCase().indexOf("upload_temp") >= 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				startActivity(intent);
			} else if (isServerUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		private boolean isServerUrl(String url) {
			// Compares hosts ignoring case, and schemes only when the server URL has one. A server
			// URL without a host treats every URL as a server URL. With an https server URL, an
			// http link to the same host returns false.
			Uri server = Uri.parse(AppUtil.getServerUrl(LockCheckActivity.this, false));
			if (server.getHost() == null) {
				return true;
			}
			Uri target = Uri.parse(url);
			return server.getHost().equalsIgnoreCase(target.getHost())
					&& (server.getScheme() == null || server.getScheme().equalsIgnoreCase(target.getScheme()));
		}

	}

	public void loadLoginPage() {

		// Shows page alerts as non-cancelable native dialogs. Confirming the JsResult on OK lets
		// the script continue, and returning true marks the alert as handled.
		webView.setWebChromeClient(new WebChromeClient() { // alert 창이 뜨도록 방어
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				new AlertDialog.Builder(LockCheckActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();

				return true;
			}

		});
		webView.setWebViewClient(new SslWebViewClient(LockCheckActivity.this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setVerticalScrollbarOverlay(true);
		// JSInterface 이름 고정
		webView.addJavascriptInterface(jsBridge, "android");

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setAllowFileAccess(true);

		// Resulting URL: server + "/pinLogin.aspx?lang=<code>&islock=YES&logincookie=<cookie>".
		String _LoginUrl = AppUtil.getServerUrl(LockCheckActivity.this, false) + "/pinLogin.aspx?lang=";// 미러링 주소 + 페이지명
		String userLang = AppUtil.getUserLanguageCode(LockCheckActivity.this);
		_LoginUrl += userLang;
		_LoginUrl += "&islock=YES";
		String LoginCookie = AppUtil.getStringPref(getApplicationContext(), "LoginCookie");
		_LoginUrl += "&logincookie=" + LoginCookie;
		// The log line cuts the URL at "&logincookie=" and appends a mask, so the cookie value is
		// never logged.
		if (biometricResult.equalsIgnoreCase("")) {
			// 로그인 쿠키는 로그에 남기지 않는다.
			Logger.logInfo("LockCheckActivity : URL - > " + _LoginUrl.substring(0, _LoginUrl.indexOf("&logincookie=")) + "&logincookie=***");
			webView.loadUrl(_LoginUrl);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only a result that carries a "result_code" extra; the resultCode argument itself
		// is not checked, and an empty code is ignored.
		if (requestCode == biometricRequestCode && data != null && data.hasExtra("result_code")) {
			biometricResult = data.getStringExtra("result_code");

			if (!biometricResult.equals("")) {
				// The WebView is touched only on the UI thread.
				runOnUiThread(this::onBiometricResult);
			}
		}
	}

	// back key 제어
	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of closing the lock screen directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ProgramExit);

		builder.setPositiveButton(R.string.BUTTON_OK, this::onExitConfirmed);
		builder.setNegativeButton(R.string.BUTTON_CANCEL, this::onExitCancelled);
		builder.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.main);

		swipeLayout = findViewById(R.id.swipe_layout);
		// Called from onCreate on the main thread, so runOnUiThread runs the lambda immediately.
		runOnUiThread(this::disableSwipeRefresh);

		webView = findViewById(R.id.wviewKI);
		// The bridge needs the WebView, so it is created right after findViewById and before
		// loadLoginPage registers it.
		jsBridge = new AndroidBridge(this, webView);
		Bundle bundle = getIntent().getExtras();
		loginFlag = bundle.getString("isLogin");
		Logger.logInfo("LockCheck-Oncreate()");
	}

	@Override
	protected void onResume() {
		Logger.logInfo("onResume");
		// Runs before super.onResume, so every return to this activity reconfigures the WebView;
		// the page reloads only while biometricResult is empty.
		loadLoginPage();
		super.onResume();
	}

	/**
	 * Clears isNeedCheckLock to "0", stores the flag under LOCK_APP_EXIT, and returns result code
	 * 300 with an empty intent before finishing.
	 */
	public void hideLock(String check) {
		Logger.logInfo("lockHide");
		AppUtil.putPref(this, "isNeedCheckLock", "0");
		Intent resultIntent = new Intent();

		AppUtil.putPref(this, "LOCK_APP_EXIT", check);
		setResult(300, resultIntent);

		finish();
	}

}
