package kr.co.renrovan.app;

/**
 * GCM 공용 값
 */
public final class CommonUtilities {

	// GCMIntentService.onRegistered 에서 받은 등록 ID (로그인 시 devicetoken)
	public static String restration_ID = "";
}
