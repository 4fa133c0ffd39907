/*
 * Checks the home tab. Banner images from the server fill a ViewFlipper, and a tap on it opens the
 * shown banner's link. The login hint hides after login, and a search followed by back does not
 * add the banners again.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;
import kr.co.renrovan.app.HomeTab.HomeActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The home tab's banners, their link, and the login hint. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    @Test
    public void bannersFromTheServerFillTheFlipperAndOpenTheirLink() {
        DotNameDemo4Activity main = Screens.start().get();
        HomeActivity home = Screens.tab(main, "home");
        ViewFlipper flipper = home.findViewById(R.id.banner);

        // bm and linkURL are static and must stay the same length, one link per image, and the
        // flipper holds one child per image.
        assertEquals(3, HomeActivity.bm.length);
        assertEquals(HomeActivity.bm.length, HomeActivity.linkURL.length);
        assertEquals(HomeActivity.bm.length, flipper.getChildCount());
        assertTrue(flipper.isFlipping());

        tap(flipper);
        Intent opened = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opened is the one at the flipper's displayed index, so the test works whichever
        // banner is showing when it taps.
        assertEquals(HomeActivity.linkURL[flipper.getDisplayedChild()], opened.getDataString());
        assertTrue(opened.getDataString().startsWith("http://www.company.example/"));
    }

    @Test
    public void loginHintShowsUntilLogin() {
        DotNameDemo4Activity main = Screens.start().get();
        HomeActivity home = Screens.tab(main, "home");
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_note).getVisibility());

        Screens.login(main, "park0001", "green777");
        assertEquals(View.GONE, home.findViewById(R.id.login_note).getVisibility());
    }

    @Test
    public void searchAndBackKeepsEachBannerOnce() {
        DotNameDemo4Activity main = Screens.start().get();
        HomeActivity home = Screens.tab(main, "home");
        ((EditText) home.findViewById(R.id.home_search_edit)).setText("banner");
        home.findViewById(R.id.home_search_btn).performClick();
        Screens.idle();

        // Going back from the results screen returns to home. The child count still equals
        // bm.length, so returning does not add the banners a second time.
        Screens.current(home).onBackPressed();
        Screens.idle();
        ViewFlipper flipper = home.findViewById(R.id.banner);
        assertEquals(HomeActivity.bm.length, flipper.getChildCount());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up at (20, 20), 50 ms apart with no move between them, straight to
        // the view's dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }
}
