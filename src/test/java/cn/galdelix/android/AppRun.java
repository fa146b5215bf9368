/*
 * Starts the app, lets half a second of looper time pass, draws the whole window into a bitmap
 * saved as a PNG, and prints each nonempty text of the visible view tree.
 */
package cn.galdelix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app (the host activity under Robolectric, against the shop stand-in), saves the first
 * screen as target/app-start.png and prints the texts it shows. Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun extends AppTest {

    @Test
    public void run() throws Exception {
        start();
        // later advances the main looper 500 ms and then settles, so posts due within that time
        // and requests in flight finish before the screen is drawn.
        later(500);
        View screen = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so its laid-out size is the size of the
        // screenshot.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-start.png; it shows:");
        print(screen);
    }

    /**
     * Walks depth-first: a view that is not VISIBLE is skipped with all its children, and every
     * TextView, subclasses included, that has text is printed indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
