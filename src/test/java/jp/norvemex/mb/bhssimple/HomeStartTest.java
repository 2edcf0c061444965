/*
 * Starts the home activity through TestHost and checks the six simple buttons and the clock,
 * printing each value so a run shows what the home screen holds. The buttons are found through
 * HomeFragment.buttonIds in order and compared with the default name strings, phone through map.
 * The decor view is then measured and laid out at 1080 by 1920 pixels, drawn into a bitmap and
 * written to target/home.png; the NATIVE graphics mode lets the drawing produce real pixels.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android starts a home screen and shows what it shows: the README's start
 * command runs this class alone. It prints the home screen's texts and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {

    @Test
    public void homeIntentShowsButtonsAndClock() throws Exception {
        HomeActivity home = TestHost.startHome();
        View root = home.getWindow().getDecorView();

        int[] names = {R.string.button_phone, R.string.button_mail, R.string.button_contacts,
                R.string.button_browser, R.string.button_calendar, R.string.button_map};
        for (int i = 0; i < 6; i++) {
            Button button = root.findViewById(HomeFragment.buttonIds[i]);
            assertEquals(home.getString(names[i]), button.getText().toString());
            assertTrue(button.isShown());
            System.out.println("button " + (i + 1) + ": " + button.getText());
        }
        TextView date = root.findViewById(R.id.textview_home_date);
        TextView time = root.findViewById(R.id.textview_home_time);
        // The date is compared exactly using the app's own format pattern, while the time is only
        // checked for being non-empty, since its value moves with the clock.
        String today = new SimpleDateFormat(home.getString(R.string.home_date_format)).format(new Date());
        assertEquals(today, date.getText().toString());
        assertFalse(time.getText().toString().isEmpty());
        System.out.println("date: " + date.getText() + "  time: " + time.getText());

        // Exact measure specs fix the size for a view tree with no real display behind it, and
        // layout uses the same bounds so the drawing fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target directory is missing,
        // FileOutputStream throws and the test fails.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
