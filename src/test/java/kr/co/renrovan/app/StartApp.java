/*
 * Launches the main screen with native graphics and lets fake and real time pass together. There
 * are 50 steps, each idling the main looper by 100 ms of fake time and sleeping 20 ms of real
 * time, for 5 s of fake time in all. It then walks the shown view tree and prints each non-empty
 * text. The newest dialog's texts follow when it is still showing. Last, it draws the decor view
 * into a bitmap and writes it as a PNG.
 */
package kr.co.renrovan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import kr.co.renrovan.app.testing.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start, run by the README's start command: Android would launch
 * DotNameDemo4Activity; here Robolectric does, with the registrar API stand-in running. It lets
 * the splash and the version check finish, prints the texts on screen and saves target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Unlike Screens.start, this does not switch AsyncTasks to run inline, so tasks keep their
        // normal executor.
        DotNameDemo4Activity main = Robolectric.buildActivity(DotNameDemo4Activity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the looper time to post their results before
            // the next idle.
            Thread.sleep(20);
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("== texts on screen ==");
        printTexts(screen);
        // Only the newest dialog is printed, and only when it is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        // If the decor view was never laid out its size is 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath() + " ==");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts, such as blank fields, are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
