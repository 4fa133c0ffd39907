/*
 * These tests cover the settings tab. `loggedInSettings` starts the app, logs in through the
 * drawer and returns the settings screen. The first test calls it twice, so the second start must
 * read back from the server the push box that the first one flipped. The second test checks that
 * the auto-login box refuses a change while logged out and follows the drawer's auto-login box
 * after a login.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import kr.co.renrovan.app.SettingTab.SettingActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SettingTest {

    /** Starts the app, logs park0001 in through the drawer and shows the settings tab. */
    static SettingActivity loggedInSettings() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "park0001", "green777");
        return Screens.tab(main, "setting");
    }

    @Test
    public void boxChangeIsSavedAndReadBack() {
        SettingActivity setting = loggedInSettings();
        // The section shown only after login is visible.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.st_after_login).getVisibility());
        CheckBox domain = setting.findViewById(R.id.st_domain_push_chk);
        // The starting state is kept so the flip can be checked after a new start.
        boolean before = domain.isChecked();
        domain.performClick();
        Screens.idle();
        assertEquals("알림 설정이 저장되었습니다.", Screens.dialogMessage());

        // a new start reads the boxes from the server again
        CheckBox again = loggedInSettings().findViewById(R.id.st_domain_push_chk);
        assertEquals(!before, again.isChecked());
    }

    @Test
    public void autoLoginBoxFollowsLoginState() {
        DotNameDemo4Activity main = Screens.start().get();
        SettingActivity setting = Screens.tab(main, "setting");
        // Logged out, so the after-login section is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.st_after_login).getVisibility());
        CheckBox auto = setting.findViewById(R.id.st_auto_login_chk);
        auto.performClick();
        assertEquals("로그인이 필요합니다.", Screens.dialogMessage());
        // The refused click leaves the box unticked.
        assertFalse(auto.isChecked());

        // the drawer's auto-login box is ticked on a first start, so the login saves it on
        Screens.login(main, "park0001", "green777");
        assertTrue(auto.isChecked());
        auto.performClick();
        assertFalse(auto.isChecked());
        // Unticking in settings also unticks the drawer's box, so the two share one setting.
        assertFalse(((CheckBox) main.findViewById(R.id.login_auto_login_tog)).isChecked());
    }
}
