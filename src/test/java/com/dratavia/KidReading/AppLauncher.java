/*
 * Drives one launch of the app under Robolectric and reports what happened. TestHost.start()
 * points the app at a fresh stub server, and the main activity is then built and the main looper
 * drained. After that it prints the web view's URL, the texts of any privacy dialog and every
 * request the server recorded. It also saves the screen, and the dialog if one shows, as PNG files
 * under target; native graphics mode lets save() draw real pixels into the bitmap.
 */
package com.dratavia.KidReading;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program (not a test): plays the host's part. It starts the stub backend, points the
 * app at it through the "flavor" preferences, launches the launcher activity the way the launcher would,
 * and prints what the first screen shows. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = TestHost.start();

        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        // setup() runs create, start and resume, but work the activity posts to the paused main
        // looper only runs once the looper is idled, so the loaded URL and the dialog are read
        // only after this.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen: " + activity.getClass().getSimpleName());
        System.out.println("web view loaded: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        save(activity.getWindow().getDecorView(), "target/start-screen.png");
        // Null when no dialog was ever created; a dialog that was already dismissed is also
        // reported as no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            System.out.println("dialog title: " + text(root, R.id.tv_privacy_title));
            System.out.println("dialog text: " + text(root, R.id.tv_info));
            System.out.println("dialog buttons: [" + text(root, R.id.btn_agree) + "] [" + text(root, R.id.btn_disagree) + "]");
            save(root, "target/start-dialog.png");
        } else {
            System.out.println("no dialog shown");
        }
        System.out.println("requests the server saw: " + server.requests().size());
        for (StubServer.RequestRecord r : server.requests()) {
            System.out.println("  " + r.getMethod() + " " + r.getPath());
        }
        server.stop();
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Gives "(none)" both when the id is not in the layout and when the view is not a
        // TextView, so a dialog without one of the four ids still prints.
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "(none)";
    }

    private static void save(View root, String path) throws IOException {
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions. So the view is first measured at exactly 1080 wide and at most 1920 high;
        // content 1400 high, say, gives a 1080x1400 image.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
