/*
 * Drives the sign-up flows under Robolectric the way a user would. The personal and company tests
 * go from the main screen's sign-up button, through ModifyActivity, to a form. They check its
 * validation toasts, the e-mail code round trip, the address search dialog and the final login
 * with the new account. The static helpers wrap Robolectric and Screens, and each click idles the
 * main looper so that toasts, dialogs and task results exist before the next assertion. checkMail
 * takes the code from target/stub-server.log, so that file must be written before the code is
 * read. The third test checks SignupActivity's URL, key handling and WebViewClient callbacks.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import kr.co.renrovan.app.Modify.Company_Modify;
import kr.co.renrovan.app.Modify.Member_Modify;
import kr.co.renrovan.app.Modify.ModifyActivity;
import kr.co.renrovan.app.Signup.SignupActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SignUpTest {

    /** Launches, as Android would, the screen the app asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow records started intents and hands back the next one, or null when none was
        // started; a null here fails with a NullPointerException on the next line rather than with
        // an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong target fail with both names shown, before any
        // activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the new screen the extras the app put in it;
        // setup() takes it through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        // This also works on EditText fields, since EditText is a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        // performClick runs the listener synchronously.
        screen.findViewById(id).performClick();
        // Idling afterwards runs what the click posted to the main looper, so its toast, dialog or
        // task result can be asserted at once.
        Screens.idle();
    }

    /** Sends the e-mail code and types back the code the server recorded (its log stands in for the mail). */
    static void checkMail(Activity screen, int mailField, int codeField, String mail) throws Exception {
        type(screen, mailField, mail);
        click(screen, R.id.email_check_btn);
        // The send is confirmed by an alert dialog, not a toast.
        assertEquals(mail + "로 인증번호를 보냈습니다.", Screens.dialogMessage());
        // The row for typing the code only appears once a code has been sent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_email_check).getVisibility());
        String code = null;
        // Every line is scanned and the last match wins, so a code sent later replaces an earlier
        // one for the same address.
        for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
            if (line.startsWith("mail code ") && line.contains(" for " + mail + " ")) {
                code = line.split(" ")[2];
            }
        }
        // If no line matched, code is null, the field ends up empty and the toast assertion below
        // fails.
        type(screen, codeField, code);
        click(screen, R.id.email_result_btn);
        assertEquals("이메일 검사가 완료되었습니다.", Screens.toast());
    }

    /** Opens the address search and answers as its page does, through the dotnamepost bridge. */
    static void searchAddress(Activity screen, int button) throws Exception {
        click(screen, button);
        // The address search opens as a Dialog, and the newest one shown is taken.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.zipcode_web);
        // Only the scheme of the page loaded into the dialog's WebView is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // The object the screen registered with addJavascriptInterface under that name; if none
        // was registered this is null and the next line throws.
        Object bridge = shadowOf(web).getJavascriptInterface("dotnamepost");
        // getMethod only finds public methods, so testMove must be public.
        Method move = bridge.getClass().getMethod("testMove", String.class, String.class, String.class);
        // setAccessible lets invoke work when the bridge's class itself is not public, which would
        // otherwise give IllegalAccessException.
        move.setAccessible(true);
        // The arguments are postcode, Korean address and English address, in the order the
        // personal test later finds them in its three fields.
        move.invoke(bridge, "06236", "서울특별시 강남구 테헤란로 1", "1, Teheran-ro, Gangnam-gu, Seoul");
        // Idling runs anything the call posted to the main looper before the dialog is checked.
        Screens.idle();
        assertFalse(dialog.isShowing());
    }

    /** Presses OK on the sign-up result and logs the new account in through the drawer. */
    static void loginAfterSignUp(DotNameDemo4Activity main, Activity form, String id, String pw) {
        assertEquals("회원가입이 완료되었습니다. 로그인해 주십시오.", Screens.dialogMessage());
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Pressing OK must close the form screen.
        assertTrue(form.isFinishing());
        // The login happens on the main screen, which is still alive under the finished form.
        Screens.login(main, id, pw);
        assertEquals("로그인 사용자 " + id, text(main, R.id.logout_text));
    }

    @Test
    public void personalSignUpChecksFieldsAndCreatesAccount() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        click(main, R.id.login_btn_signup);
        ModifyActivity modify = next(main, ModifyActivity.class);
        click(modify, R.id.member_modify_btn);
        Member_Modify form = next(modify, Member_Modify.class);

        // An id that starts with a digit is rejected.
        type(form, R.id.member_modify_id, "1tsign");
        click(form, R.id.member_join_modify);
        assertEquals("아이디형식이 올바르지 않습니다.", Screens.toast());
        // The rejected id is also cleared from its field.
        assertEquals("", text(form, R.id.member_modify_id));
        type(form, R.id.member_modify_id, "tsignup1");
        type(form, R.id.member_modify_pw, "tsign123");
        type(form, R.id.member_modify_pw_check, "tsign124");
        click(form, R.id.member_join_modify);
        // Passwords that differ are caught before anything about the e-mail.
        assertEquals("비밀번호가 일치하지 않습니다.", Screens.toast());
        type(form, R.id.member_modify_pw_check, "tsign123");
        type(form, R.id.member_modify_name, "김가입");
        type(form, R.id.member_modify_enname, "Gaip Kim");
        type(form, R.id.member_modify_email, "tsignup1@mail.example");
        click(form, R.id.member_join_modify);
        // Submitting before the e-mail is verified is refused.
        assertEquals("이메일주소 인증을 하여주십시요", Screens.toast());

        checkMail(form, R.id.member_modify_email, R.id.member_modify_email_check, "tsignup1@mail.example");
        // Changing the address after verifying it brings the same refusal back, so verification
        // holds only for the address that was checked.
        type(form, R.id.member_modify_email, "tsignup9@mail.example");
        click(form, R.id.member_join_modify);
        assertEquals("이메일주소 인증을 하여주십시요", Screens.toast());
        // With the verified address typed back, the form gets past the e-mail check.
        type(form, R.id.member_modify_email, "tsignup1@mail.example");
        type(form, R.id.member_modify_phone, "02");
        type(form, R.id.member_modify_phone2, "111");
        type(form, R.id.member_modify_phone3, "2222");
        searchAddress(form, R.id.btn_member_zipsearch);
        assertEquals("06236", text(form, R.id.member_addr_num));
        assertEquals("서울특별시 강남구 테헤란로 1", text(form, R.id.member_kraddr1));
        assertEquals("1, Teheran-ro, Gangnam-gu, Seoul", text(form, R.id.member_enaddr1));
        type(form, R.id.member_kraddr2, "3층");
        type(form, R.id.member_enaddr2, "3F");
        ((CheckBox) form.findViewById(R.id.member_terms1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.member_terms2)).setChecked(true);
        // This submit comes with both term boxes checked and every field filled.
        click(form, R.id.member_join_modify);
        loginAfterSignUp(main, form, "tsignup1", "tsign123");
    }

    @Test
    public void companySignUpCreatesAccount() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        click(main, R.id.login_btn_signup);
        ModifyActivity modify = next(main, ModifyActivity.class);
        click(modify, R.id.company_modify_btn);
        Company_Modify form = next(modify, Company_Modify.class);

        type(form, R.id.company_modify_id, "tsigncorp");
        type(form, R.id.company_modify_pw, "tcorp123");
        type(form, R.id.company_modify_pw_check, "tcorp123");
        click(form, R.id.company_join_modify);
        // With only the id and passwords filled, the first complaint is about the business number.
        assertEquals("사업자번호를 확인해주십시요", Screens.toast());
        // The business number is typed in three parts of 3, 2 and 5 digits.
        type(form, R.id.company_modify_num, "211");
        type(form, R.id.company_modify_num1, "86");
        type(form, R.id.company_modify_num2, "12345");
        type(form, R.id.company_modify_name1, "주식회사 가입");
        type(form, R.id.company_modify_name2, "이대표");
        type(form, R.id.company_modify_enname1, "Gaip Corp.");
        type(form, R.id.company_modify_enname2, "Daepyo Lee");
        checkMail(form, R.id.company_modify_email, R.id.company_modify_email_check, "tsigncorp@corp.example");
        type(form, R.id.company_modify_email, "tsigncorp9@corp.example");
        click(form, R.id.company_join_modify);
        assertEquals("이메일주소 인증을 하여주십시요", Screens.toast());
        type(form, R.id.company_modify_email, "tsigncorp@corp.example");
        type(form, R.id.company_modify_phone, "031");
        type(form, R.id.company_modify_phone2, "222");
        type(form, R.id.company_modify_phone3, "3333");
        // The address fields this fills are checked in the personal test and not again here.
        searchAddress(form, R.id.btn_company_zipsearch);
        type(form, R.id.company_kraddr2, "2층");
        type(form, R.id.company_enaddr2, "2F");
        ((CheckBox) form.findViewById(R.id.company_terms1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.company_terms2)).setChecked(true);
        click(form, R.id.company_join_modify);
        loginAfterSignUp(main, form, "tsigncorp", "tcorp123");
    }

    @Test
    public void webSignUpLoadsJoinPageAndClosesOnPortal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class);
        // A non-null result shows that SignupActivity is declared so that Android can start it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        // The join page is loaded as soon as the screen is set up.
        assertEquals("https://sso.portal.example/join", shadowOf(web).getLastLoadedUrl());
        // a key other than back is left to Android, with or without web history; back steps back
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(screen.dispatchKeyEvent(volume));
        // With two history entries the view can go back, yet the volume key below still causes no
        // goBack.
        shadowOf(web).pushEntryToHistory("https://sso.portal.example/join");
        shadowOf(web).pushEntryToHistory("https://sso.portal.example/join?step=2");
        screen.dispatchKeyEvent(volume);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The client the screen installed is called directly, in place of real page loads.
        WebViewClient client = shadowOf(web).getWebViewClient();
        View complete = screen.findViewById(R.id.signup_btn_complete);

        client.onPageStarted(web, "https://sso.portal.example/join", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Starting a page load shows a ProgressDialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        client.onPageFinished(web, "https://sso.portal.example/join");
        // A finished load dismisses it.
        assertFalse(progress.isShowing());
        // An ordinary page leaves the complete button hidden.
        assertEquals(View.GONE, complete.getVisibility());
        client.onPageFinished(web, "https://sso.portal.example/join_completion");
        // The button appears only when the finished URL is the join_completion page.
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertFalse(screen.isFinishing());
        client.onPageStarted(web, "https://www.portal.example/", null);
        // Starting to load the portal's home page finishes the sign-up screen.
        assertTrue(screen.isFinishing());
    }
}
