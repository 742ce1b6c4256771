package com.belrazo.cloudgroupware.Util.data;

/**
 * Key names for stored preference values. Renaming a key string leaves values saved under the old
 * string unread, so keep each string fixed and unique. Keys are case-sensitive.
 */
public class PrefData {

	public static final String APP_EXECUTED = "executed";			//AppStart Check
	public static final String APP_AUTH_FAIL = "AuthFail";			//인증 실패 Flag
	public static final String APP_PIN_FAIL = "PinFail";			//Pin 실패 Flag
    public static final String APP_PIN_USE = "pinUseFlag";			//앱 pin 사용 유무
    /**
     * Stored under upper-case "LANG"; reads must use exactly the same case.
     */
    public static final String APP_LANGUAGE = "LANG";				//사용 언어
    public static final String APP_STORED_PIN = "StoredPin";		//저장된 Pin
    public static final String APP_USER_ID = "userid";				//확인된 UserID
    public static final String APP_COMPID = "compid";				//확인된 CompID
    public static final String APP_PIN_LOCK = "PinLock";			//Pin 잠금상태

    public static final String LAST_MOVE_URL = "lastMoveUrl";		//마지막 저장 URL
    public static final String CUR_BADGE = "curBadge";				//뱃지 개수 카운트
    public static final String CUR_PUSH_STATE = "curPushState";		//현재 설정된 푸시상태
    public static final String IS_LOGIN = "isLogin";				//로그인 true/false 여부
    public static final String IS_NEED_CHECK_LOCK = "isNeedCheckLock";	//기기 잠금 상태 확인
    
    public static final String LOCK_STATE = "LockState";					// 요약설정 SharedPreferences 의 요약설정 ON/OFF 값
    public static final String MOBILE_REG_STATE = "MobileRegState";			// 모바일사용등록 SharedPreferences 의 모바일사용등록 ON/OFF 값
    public static final String LOGIN_COOKIE = "LoginCookie";						// 세션값 유지를 위한 쿠키 저장 프리퍼런스 값
    /**
     * Here the key string equals the constant name. Only the string is stored, so that string must
     * stay the same.
     */
    public static final String LOCK_APP_EXIT = "LOCK_APP_EXIT";                   // lock 정보를 통한 값 전송을 위한 저장 프리퍼런스 값

    public static final String DEVICE_UNIQUE_TOKEN = "DeviceUniqueToken";	// 유일ID에 대한 토큰값을 담고 있는 저장 프리퍼런스 값
    public static final String DEVICE_UNIQUE_ID = "DeviceUniqueID";			// 내부 관리를 위한 유일ID 값을 담고 있는 저장 프리퍼런스 값

    public static final String DATA_USE_CONFIRM = "isChargesMessage";			// 3G 이용에 대한 수신 동의에 관한 메세지 수신 여부를 나타내는 값
    
    public static final String USIM_ID = "USIMID";
    public static final String USIM_CHANGE = "USIMCHANGE";
    
    public static final String IMAGE_VIEW_INIT = "ImageViewInit";			// 이미지뷰 잔상 방지를 위한 세팅값
}
