/*
 * Builds MainActivity, draws its decor view into a bitmap and saves it. It then reuses the same
 * bitmap and canvas to dim that picture and draw the showing dialog centred over it. save writes
 * the PNG files, and texts walks each view tree for the strings to print. The test asserts
 * nothing, so it passes whatever the screens show.
 */
package com.bralerix.childrensong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start on its host: Robolectric creates MainActivity as a launcher would, then the
 * screen that opens and the agreement dialog over it are saved as PNG screenshots under
 * target/start and the texts that they show are printed. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        save(bitmap, "main.png");
        System.out.println("Screen:" + texts(screen));

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Translucent black laid over the screen already in the bitmap, so the second file
            // shows the dialog on a dimmed screen.
            canvas.drawColor(0x99000000);
            // Offsets by half the size difference to centre the dialog; for example, a 1080-wide
            // screen and a 900-wide dialog give 90 px.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            save(bitmap, "agreement.png");
            System.out.println("Dialog:" + texts(window));
        }
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target/start", name);
        // Creates target/start on the first run; its result is ignored because an existing folder
        // is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    /**
     * Depth-first over the tree, skipping hidden subtrees. Each non-empty TextView, including
     * subclasses such as Button, adds a new line indented by two spaces, and an empty or hidden
     * view adds "".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "\n  " + text;
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(texts(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
