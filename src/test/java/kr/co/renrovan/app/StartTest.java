/*
 * Checks what happens on start under Robolectric. The splash must give way to a five-tab host. A
 * package version older than the server's must bring an update dialog that opens the market and
 * finishes the app. Both networks being disconnected must bring a dialog that finishes the app.
 * The registration intent started at launch must put its id into CommonUtilities. Most tests
 * launch through Screens.start, which runs AsyncTasks inline and passes 3.5 s of fake time first.
 * The splash test builds the activity itself, so it can see the splash before that time passes.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import kr.co.renrovan.app.HomeTab.HomeActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void splashGivesWayToTheFiveTabs() {
        // Tasks must run inline before the activity is built, because this test does not go
        // through Screens.start.
        Screens.syncTasks();
        DotNameDemo4Activity main = Robolectric.buildActivity(DotNameDemo4Activity.class).setup().get();
        View splash = main.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // 3500 ms of fake time is enough for the splash to be hidden.
        Screens.idleFor(3500);
        assertEquals(View.GONE, splash.getVisibility());
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        Screens.tab(main, "setting");
        // The setting tab is the fifth and last, index 4.
        assertEquals(4, main.getTabHost().getCurrentTab());
        // A passed version check and a working network leave no alert dialog.
        assertEquals(null, Screens.dialog());
    }

    @Test
    public void outdatedVersionShowsTheServersUpdateMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to 0.9 makes it older than the 1.0 named in the
        // server's message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        DotNameDemo4Activity main = Screens.start().get();

        assertEquals("새 버전(1.0)이 나왔습니다. 업데이트 후 이용해 주십시오.", Screens.dialogMessage());
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // OK must start the market page for this package's id.
        Intent store = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals("market://details?id=kr.co.renrovan.app", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogFinishesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so no network type is left connected.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ActivityController<DotNameDemo4Activity> controller = Screens.start();
        DotNameDemo4Activity main = controller.get();

        assertEquals(app.getString(R.string.check_network), Screens.dialogMessage());
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.windowFocusChanged(true);
        Screens.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void gcmRegistrationIdReachesCommonUtilities() {
        // Clearing the static first stops an id left by an earlier test from making the check
        // pass.
        CommonUtilities.restration_ID = "";
        Screens.start();

        // The service intent recorded during the launch carries the registration id as the extra
        // registration_id.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<GCMIntentService> service =
                Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // IntentService's worker looper sits in the private field mServiceLooper; idling it runs
        // onHandleIntent, where the id is passed on.
        shadowOf(ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper")).idle();

        assertTrue(CommonUtilities.restration_ID.length() > 0);
        // The stored id must be exactly the one the intent carried.
        assertEquals(registration.getStringExtra("registration_id"), CommonUtilities.restration_ID);
    }
}
