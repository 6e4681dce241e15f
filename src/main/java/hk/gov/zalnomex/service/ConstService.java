/*
 * Holds the shared string and number constants: names for stored entries, request and intent
 * fields, broadcast actions and extras, and the server endpoint URLs. Each endpoint is built by
 * joining URL_HOST, one of two path prefixes and a ".do" action name, and the joined values are
 * fixed once, when the class is first initialised. Other classes combine these values; for
 * example, AsyncTaskService sends an S_BROADCAST intent with an S_BROADCAST_FLAG_1 extra and
 * removes the stored S_TOKEN entry.
 */
package hk.gov.zalnomex.service;

public class ConstService {
	
	/**
	 * The S_ string fields are compile-time constants, so their values are copied into every class
	 * that uses them, and changing one means recompiling those classes.
	 */
	public static final String S_APPINFO = "appinfo";

	public static final String S_TAB = "current_tab";

	/**
	 * AsyncTaskService removes the stored entry under this key when a reply carries code 12000.
	 */
	public static final String S_TOKEN = "access_token";

	public static final String S_TOKENID = "tokenID";

	public static final String S_openID = "openID";

	public static final String S_ESDID = "esdID";

	public static final String S_DEVICE_ID = "a_reg_id";

	public static final String S_O_REG_ID = "o_reg_id";

	public static final String S_ID = "user_id";

	public static final String S_PWD = "password";

	public static final String S_STATE = "state";

	public static final String S_X_DEVICE = "x-client-id";

	public static final String S_X_VERSION = "x-client-version";

	/**
	 * This value is the same text as the standard Accept-Language HTTP header name.
	 */
	public static final String S_ACC_LAN = "accept-language";
	
	public static final String S_ACC_LAN_ESD = "lang_code";

	public static final String S_SAMEDEVICE = "sameDevice";

	public static final String S_GETPROFILE = "getProfile";

	public static final String S_IAMSMART_LOGIN = "login";

	public static final String S_DISTS = "districts";

	public static final String S_CODE = "code";

	public static final String S_WARNING = "warning";

	public static final String S_GCM_NULL = "gcm_null";

	public static final String S_PAGE = "page";

	public static final String S_ACC_NUM = "accountnumber";

	public static final String S_FILTER_ACC = "filter-acc";

	public static final String S_DIST_CODE = "distcode";

	public static final String S_CASE_ID = "caseid";

	public static final String S_FIRST_DC = "first_DC";

	public static final String S_TOTAL_AMOUNT_DUE = "totalamountdue";

	public static final String S_ALERT = "alert";
	
	/**
	 * AsyncTaskService uses this as the action of the intent it sends for codes 20002 and 10401.
	 * The three broadcast actions differ only in their trailing number, so a receiver must
	 * register the exact value.
	 */
	public static final String S_BROADCAST = "hk.gov.zalnomex.broadcast1";
	
	public static final String S_BROADCAST_L = "hk.gov.zalnomex.broadcast3";
	
	public static final String S_BROADCAST_T = "hk.gov.zalnomex.broadcast2";
	
	public static final String S_BROADCASR_SUB_DISTRICT_CODE = "hk.gov.zalnomex.broadcast.sub_district_code";
	
	public static final String S_BROADCAST_SUB_DISTRICT_IMAGE = "hk.gov.zalnomex.broadcast.sub_district_image";
	
	protected static final String S_BROADCAST_DISTRICT_IMAGE = null;
	
	/**
	 * Extra key on the S_BROADCAST intent, under which AsyncTaskService puts LogonFragment.TAG.
	 */
	public static final String S_BROADCAST_FLAG_1 = "broadcast.fragment";
	
	public static final String S_BROADCAST_FLAG_2 = "broadcast.refresh";
	
	public static final String S_BROADCAST_FLAG_3 = "broadcast.token";
	
	
	public static final String S_BROADCAST_FLAG_NO = "broadcast.notification";
	
	/**
	 * Distinct from S_TAB, whose value is "current_tab", so pick between the two by the value
	 * stored, not by the name.
	 */
	public static final String S_CURRENT_TAB = "tab";
	
	/**
	 * The server's address, a setting: the JVM system property "zalnomex.server" (ending with "/")
	 * overrides the given host.
	 */
	public static final String URL_HOST = System.getProperty("zalnomex.server", "https://www.esd.zalnomex.gov.hk/");

	/**
	 * Must stay below URL_HOST. URL_HOST comes from a runtime call, so it is not a compile-time
	 * constant, and static initialisers run in textual order. No separator is added when joining,
	 * so a host "X/" gives "X/esd/" while a host "X" gives "Xesd/". Because these URLs are read at
	 * run time, a changed property takes effect without recompiling callers, but only if it is set
	 * before ConstService is first initialised.
	 */
	public static final String URL_BASE_ESD = URL_HOST + "esd/";

	/**
	 * The second prefix: with a host "X/", URL_LOGON becomes "X/mbl/logon.do".
	 */
	public static final String URL_BASEURL = URL_HOST + "mbl/";
	
	/**
	 * The endpoints from here down to URL_LOGON_IAMSMART sit under the esd/ prefix.
	 */
	public static final String URL_MOBILE_LOGON = URL_BASE_ESD+"mobileLogin.do";
	
	public static final String URL_IAMSMART_LOGON = URL_BASE_ESD+"mblIAmSmartLogon.do";
	
	public static final String URL_IAMSMART_AUTHCALLBACK = URL_BASE_ESD+"iamsmart/mbl/authcallback.do";
	
	public static final String URL_IAMSMART_REQUEST_PROFILE = URL_BASE_ESD+"iamsmart/mbl/requestProfileAction.do";
	
	public static final String URL_IAMSMART_REQUEST_PROFILE_JMS = URL_BASE_ESD+"iamsmart/mbl/requestProfileJMSAction.do";
	
	public static final String URL_IAMSMART_REQUEST_PROFILE_SAME_DEVICE = URL_BASE_ESD+"iamsmart/mbl/requestProfileSameDeviceAction.do";
	
	public static final String URL_IAMSMART_GET_SYSPARAM = URL_BASE_ESD + "iamsmart/getSysParam.do";
	
	public static final String URL_LOGON_IAMSMART = URL_BASE_ESD+"iamsmart/mbl/getQRCode.do";
	
	/**
	 * From here on, every URL_ endpoint uses the mbl/ prefix.
	 */
	public static final String URL_LOGON = URL_BASEURL+"logon.do";
	
	public static final String URL_LOGOUT = URL_BASEURL+"logout.do";
	
	public static final String URL_REG_DEV = URL_BASEURL+"regDevice.do";
	
	public static final String URL_UPGRADE = URL_BASEURL+"updDevice.do";
	
	public static final String URL_MSG = URL_BASEURL+"noticeBoard.do";
	
	public static final String URL_GETINFO = URL_BASEURL+"infoUpdate.do";
	
	public static final String URL_SUSPENSION_LIST = URL_BASEURL+"caseList.do";
	
	public static final String URL_MENU_REFRESH = URL_BASEURL+"menuRefresh.do";
	
	public static final String URL_SUSPENSION_DETAIL = URL_BASEURL+"caseDetail.do";
	// the apis for alert
	
	public static final String URL_DIST_ALERT = URL_BASEURL+"setDistAlert.do";
	
	public static final String URL_DIST_SUBAREA_ALERT = URL_BASEURL+"setDistSubAreaAlert.do";
	
	public static final String URL_LIST_DISTRICT_SUBAREA = URL_BASEURL+"getDistricts.do";
	
	public static final String URL_DIST_SET_READ = URL_BASEURL+"distAlertSetRead.do";
	
	public static final String URL_LIST_ALERT = URL_BASEURL+"listDistAlert.do";
	
	public static final String URL_CASE_ALERT = URL_BASEURL+"setCaseAlert.do";
	
	
	
	public static final String URL_OTHER_FUNCTIONS_DETAIL = URL_BASEURL+"getRecords.do";
	
	// the api for getting qr code
	public static final String URL_FPS_PAYMENT = URL_BASEURL+"getFpsQrcode.do";
	
	// the apis for getting the bill list, paymentList and reminderList
	public static final String URL_BILL_LIST = URL_BASEURL+"billAccountList.do";
	
	public static final String URL_PAYMENT_LIST = URL_BASEURL+"paymentList.do";
	
	public static final String URL_REMINDER_LIST = URL_BASEURL+"reminderList.do";
	
	public static final String URL_BILL_DETAIL = URL_BASEURL+"billDetail.do";
	
	public static final String URL_PAYMENT_DETAIL = URL_BASEURL+"paymentDetail.do";
	
	public static final String URL_REMINDER_DETAIL = URL_BASEURL+"reminderDetail.do";
	
	
	public static final String S_paramName = "paramName";
	
	public static final String S_urlParamName="URL_IAMSMART_APP";
	
	public static final String S_requestID="requestID";
	public static final String S_deviceToken="deviceToken";
	
	public static final int I_ENABLED = 38;
	
	public static final int I_DISABLED = 39;
	
	/**
	 * This is an Android application package name other than this app's own.
	 */
	public static final String IAM_SMART_PACKAGE_NAME = "hk.gov.ogcio.iamsmart";
	
}
