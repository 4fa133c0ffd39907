package kr.co.renrovan.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Test glue: drives the app as its user does, with the registrar API stand-in running. */
public final class Screens {
    private Screens() {}

    /** AsyncTasks work on the calling thread and deliver on the next idle, so runs are repeatable. */
    public static void syncTasks() {
        // Only tasks started after this call are affected, so it must run before the activity is
        // built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the app as Android would and lets the 3 s splash and the version check pass. */
    public static ActivityController<DotNameDemo4Activity> start() {
        syncTasks();
        // The login state is static and outlives a test in the same process, so it is cleared
        // before each launch.
        DotNameDemo4Activity.isLogin = false;
        DotNameDemo4Activity.userId = null;
        ActivityController<DotNameDemo4Activity> controller =
                Robolectric.buildActivity(DotNameDemo4Activity.class).setup();
        // 3500 ms is past the 3 s splash.
        idleFor(3500);
        return controller;
    }

    /** Types the id and password into the login drawer and presses its login button. */
    public static void login(DotNameDemo4Activity main, String id, String password) {
        ((EditText) main.findViewById(R.id.login_id)).setText(id);
        ((EditText) main.findViewById(R.id.login_pwd)).setText(password);
        main.findViewById(R.id.login_btn).performClick();
        idle();
    }

    /** Shows the tab with the given tag (home, cart, wish, mypage, setting) and returns its activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(DotNameDemo4Activity main, String tag) {
        main.getTabHost().setCurrentTabByTag(tag);
        idle();
        // The tab tag is also the id of its activity in the LocalActivityManager.
        return (T) main.getLocalActivityManager().getActivity(tag);
    }

    /** The screen an ActivityGroup shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(ActivityGroup group) {
        return (T) group.getLocalActivityManager().getCurrentActivity();
    }

    /** The newest alert dialog shown that is not a progress dialog, or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is walked from the newest dialog to the oldest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog extends AlertDialog, so it has to be excluded by name.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of {@link #dialog()}, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        // An AlertDialog without a message gives the string "null" here, not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String toast() {
        // This is null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Both GONE and INVISIBLE views are skipped, together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
