/*
 * Fake GCM messages are fed to `GCMIntentService` and the tests check how the main screen shows
 * them. `push` builds the receive intent, starts the service, runs its worker looper and then the
 * main looper, so the result is visible when it returns. With the app in front, a type "0" message
 * gets a dialog with only a 확인 button. A type "1" message gets a 보기 button that starts a VIEW
 * intent for its URL. While the app is paused, nothing shows until resume.
 * `GCMIntentService.msg_builder` is a static queue shared with the app: each test clears it first
 * and expects it empty once the message is shown.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PushTest {

    /** Delivers a pushed message to the app's GCMIntentService as the device's GCM receiver would. */
    private static void push(String title, String alert, String url, String type) {
        // The extras `title`, `alert`, `url` and `type` are the keys the service reads from the
        // message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("alert", alert).putExtra("url", url).putExtra("type", type);
        ServiceController<GCMIntentService> service =
                Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // `mServiceLooper` is `IntentService`'s private worker looper. Idling its shadow runs the
        // handling on the test thread, and `Screens.idle` then runs the UI work it posted.
        shadowOf(ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper")).idle();
        Screens.idle();
    }

    @Test
    public void pushWhileInFrontShowsAtOnce() {
        // The queue is static and can hold leftovers from an earlier test, which would change what
        // gets shown.
        GCMIntentService.msg_builder.clear();
        DotNameDemo4Activity main = Screens.start().get();

        push("공지", "점검 안내입니다.", "", "0");
        AlertDialog dialog = Screens.dialog();
        assertEquals("공지", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("점검 안내입니다.", Screens.dialogMessage());
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button is hidden, leaving only 확인.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();

        push("이벤트", "새 도메인 할인", "http://www.company.example/event", "1");
        dialog = Screens.dialog();
        assertEquals("새 도메인 할인", Screens.dialogMessage());
        assertEquals("보기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The started intent is read from the main activity's shadow.
        Intent view = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.company.example/event", view.getDataString());
        assertTrue(GCMIntentService.msg_builder.isEmpty());
    }

    @Test
    public void pushWhilePausedShowsOnResume() {
        GCMIntentService.msg_builder.clear();
        ActivityController<DotNameDemo4Activity> controller = Screens.start();
        // The app is paused before the push arrives.
        controller.pause();

        push("알림", "만료 예정 도메인이 있습니다.", "", "0");
        // `null` here means no dialog was shown while paused.
        assertNull(Screens.dialog());

        // Resuming shows the message that was held back while paused.
        controller.resume();
        Screens.idle();
        assertEquals("알림", String.valueOf(shadowOf(Screens.dialog()).getTitle()));
        assertEquals("만료 예정 도메인이 있습니다.", Screens.dialogMessage());
        assertTrue(GCMIntentService.msg_builder.isEmpty());
    }
}
