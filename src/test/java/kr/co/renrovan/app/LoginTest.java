/*
 * Exercises the login drawer on the main screen: logging in and out, a refused password,
 * auto-login restored on a fresh start, the handle that opens the drawer, and the sign-up button.
 * The logged-in state is read both from the drawer's logout layout and from the static
 * DotNameDemo4Activity fields.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import kr.co.renrovan.app.Modify.ModifyActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Returns the logout text only while the logout layout is visible and null otherwise, so null
     * means logged out.
     */
    private static String loggedIn(Activity main) {
        View layout = main.findViewById(R.id.logout_layout);
        return layout.getVisibility() == View.VISIBLE
                ? ((TextView) main.findViewById(R.id.logout_text)).getText().toString() : null;
    }

    @Test
    public void logInAndOutThroughTheDrawer() {
        DotNameDemo4Activity main = Screens.start().get();
        Activity home = Screens.tab(main, "home");
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_note).getVisibility());

        Screens.login(main, "hong1234", "pass1234");
        assertEquals("로그인 사용자 hong1234", loggedIn(main));
        assertTrue(DotNameDemo4Activity.isLogin);
        assertEquals(View.GONE, home.findViewById(R.id.login_note).getVisibility());

        // Logging out also empties the password field, not only the flag and the layout.
        main.findViewById(R.id.logout_btn).performClick();
        Screens.idle();
        assertEquals(null, loggedIn(main));
        assertFalse(DotNameDemo4Activity.isLogin);
        assertEquals("", ((EditText) main.findViewById(R.id.login_pwd)).getText().toString());
    }

    /**
     * With auto-login off, a wrong password shows the server's message in a dialog and leaves
     * every login sign unset.
     */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        DotNameDemo4Activity main = Screens.start().get();
        ((CheckBox) main.findViewById(R.id.login_auto_login_tog)).setChecked(false);

        Screens.login(main, "hong1234", "wrong");
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", Screens.dialogMessage());
        assertEquals(null, loggedIn(main));
        assertFalse(DotNameDemo4Activity.isLogin);
    }

    @Test
    public void savedAutoLoginUserIsLoggedInOnTheNextStart() {
        ActivityController<DotNameDemo4Activity> first = Screens.start();
        Screens.login(first.get(), "park0001", "green777");
        // The first activity goes through pause, stop and destroy before a new one starts. The
        // second login can therefore only come from what the first login saved, with the
        // auto-login box left in its starting state.
        first.pause().stop().destroy();

        DotNameDemo4Activity main = Screens.start().get();
        assertEquals("로그인 사용자 park0001", loggedIn(main));
        assertEquals("park0001", DotNameDemo4Activity.userId);
        assertTrue(DotNameDemo4Activity.isLogin);
    }

    @Test
    public void handleOpensAndClosesTheDrawer() {
        DotNameDemo4Activity main = Screens.start().get();
        View content = main.findViewById(R.id.content);
        ImageView arrow = main.findViewById(R.id.login_top_arrow);
        assertEquals(View.GONE, content.getVisibility());

        // Each handle click flips the content's visibility and swaps the arrow image: up when
        // open, down when closed.
        main.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(R.drawable.login_up4, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.handle).performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(R.drawable.login_down4, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signUpButtonOpensModifyActivity() {
        DotNameDemo4Activity main = Screens.start().get();
        main.findViewById(R.id.login_btn_signup).performClick();
        assertEquals(ModifyActivity.class.getName(),
                shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }
}
