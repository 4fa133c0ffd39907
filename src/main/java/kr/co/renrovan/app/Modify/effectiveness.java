package kr.co.renrovan.app.Modify;

import java.util.regex.Pattern;

/**
 * 아이디/비밀번호 형식 검사
 */
public class effectiveness {

	// 아이디 : 영문 소문자와 숫자 4~12자, 영문으로 시작
	public static boolean idvalidate(String id) {
		// "abc1" passes; "1abc", "Abc1" and "abc" fail.
		return Pattern.matches("^[a-z][a-z0-9]{3,11}$", id);
	}

	// 비밀번호 : 영문과 숫자를 모두 포함한 6~16자
	public static boolean Passwrodvalidate(String pw) {
		// Both a letter and a digit must appear; any other characters are allowed. "abc123"
		// passes, "abcdef" fails.
		return Pattern.matches("^(?=.*[A-Za-z])(?=.*[0-9]).{6,16}$", pw);
	}
}
