/*
 * Holds the server endpoint addresses for the network tasks as public constant strings, all on one
 * HTTPS host. The shown callers append their own query starting with '?', so an address that
 * already carries a query changes how parameters must be joined. Among the shown tasks,
 * AsyncStampDelete uses DOMAIN_STAMP_DELETE_URI, AsyncUserUpdate uses UPDATE_USER_INFO and
 * AsyncVerCheck uses VERSION_CHECK_URL.
 */
package kr.co.renrovan.app.AsyncTasks;

/**
 * Each field is a static final String set from a literal, so Java inlines its value into every
 * class that reads it at compile time; a changed value takes effect there only after those classes
 * are recompiled too.
 */
public final class CommonUrls {
	public final static String LOGIN_URL						= "https://mobile.registrar.example/app-login-login.json";
	public final static String LOGOUT_URL						= "https://mobile.registrar.example/app-login-logout.json";
	public final static String MEMBER_SET_URI					= "https://mobile.registrar.example/app-member-alert.json";
	public final static String MEMBER_GET_URI					= "https://mobile.registrar.example/app-member-alert-get.json";
	public final static String SEARCH_URI						= "https://mobile.registrar.example/app-domain-search-bulk.json";
	public final static String DOMAIN_STAMP_SET_URI				= "https://mobile.registrar.example/app-domain-wish.json";
	public final static String DOMAIN_STAMP_GET_URI				= "https://mobile.registrar.example/app-domain-wish-list.json";
	/**
	 * AsyncStampDelete appends "?pt=json&domain=<tag>&tld=<tld>" for each deleted entry and sends
	 * it as a POST.
	 */
	public final static String DOMAIN_STAMP_DELETE_URI			= "https://mobile.registrar.example/app-domain-wish-delete.json";
	public final static String DOMAIN_COST_URI					= "https://mobile.registrar.example/app-data-price.json";
	public final static String NEWS_GET_URI						= "https://mobile.registrar.example/app-news-get.json";
	public final static String QUESTION_GET_URI					= "https://mobile.registrar.example/app-inquiry-output.json";
	public final static String QUESTION_DELETE_URI				= "https://mobile.registrar.example/app-inquiry-delete.json";
	public final static String QUESTION_SET_URI					= "https://mobile.registrar.example/app-inquiry.json";
	/**
	 * These are separate addresses for company and member changes, while AsyncUserUpdate sends
	 * both member kinds to UPDATE_USER_INFO and tells them apart with its type parameter.
	 */
	public final static String COMPNAY_MODIFIY_URL				= "https://mobile.registrar.example/app-company-modifiy.json";
	public final static String MEMBER_MODIFIY_URL				= "https://mobile.registrar.example/app-member-modifiy.json";
	public final static String DOMAIN_POSS_GET_URI				= "https://mobile.registrar.example/app-domain-list.json";
	/**
	 * AsyncUserUpdate splits its built string at the first '?', so this address must keep having
	 * no '?' of its own or the split would land inside it.
	 */
	public final static String UPDATE_USER_INFO					= "https://mobile.registrar.example/app-user-update.json";
	public final static String MAIL_URL						= "https://mobile.registrar.example/app-send-mail.json";
	public final static String CASH_GET_URL					= "https://mobile.registrar.example/app-cash-result.json";
	public final static String POINT_GET_URL					= "https://mobile.registrar.example/app-point-result.json";
	public final static String COUPON_GET_URL					= "https://mobile.registrar.example/app-coupon-result.json";
	public final static String USER_GET_INFO					= "https://mobile.registrar.example/app-user-info.json";
	
	public final static String FORWORDING_GET_URI				= "https://mobile.registrar.example/app-domain-forwarding-get.json";
	public final static String FORWORDING_SET_URI				= "https://mobile.registrar.example/app-domain-forwarding.json";
	public final static String PARKING_GET_URI					= "https://mobile.registrar.example/app-domain-parking-get.json";
	public final static String PARKING_SET_URI					= "https://mobile.registrar.example/app-domain-parking.json";
	
	public final static String LOCK_SET_URL						= "https://mobile.registrar.example/app-domain-lock-set.json";
	public final static String LOCK_UNSET_URL					= "https://mobile.registrar.example/app-domain-lock-unset.json";

	public final static String RECORD_GET_URL					= "https://mobile.registrar.example/app-domain-record-get.json";
	public final static String RECORD_SET_URL					= "https://mobile.registrar.example/app-domain-record.json";
	public final static String NAMESERVER_GET_URI				= "https://mobile.registrar.example/app-domain-nameserver-get.json";
	/**
	 * The only address here that already ends with a query, "?pt=json"; further parameters must be
	 * joined with '&', not '?'.
	 */
	public final static String NAMESERVER_SET_URI				= "https://mobile.registrar.example/app-domain-nameserver.json?pt=json";
	
	public final static String COUPON_SET_URL   			    = "https://mobile.registrar.example/app-coupon-add.json";
	
	public final static String WISH_STAMP_URL					= "https://mobile.registrar.example/app-wish-event.json"; 
	
	public final static String BANNER_GET_URI					= "https://mobile.registrar.example/app-data-banner.json"; 
	
	/**
	 * AsyncVerCheck appends "?appversion=<version>;android" and expects JSON with "msg" and a
	 * "data" object holding "lastest".
	 */
	public final static String VERSION_CHECK_URL				= "https://mobile.registrar.example/app-version-check.json"; 

}
