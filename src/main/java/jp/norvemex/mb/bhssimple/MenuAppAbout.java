/*
 * A full-screen activity with no title bar that shows the app's version name and a logo whose
 * height is Const.SBMLOGO_SIZE scaled by the display's scaledDensity. The close button finishes
 * the activity. A long press of Menu is reported as handled, and touches outside views are not
 * handled.
 */
package jp.norvemex.mb.bhssimple;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAppAbout extends Activity implements View.OnClickListener {
    public ImageView logoImage;
    public TextView appVersionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // scaledDensity includes the user's font scale, so the logo grows with the text size
        // setting. For example, a size of 100 at a scaledDensity of 2.0 gives 200 px.
        float density = getResources().getDisplayMetrics().scaledDensity;

        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_app_about);

        Button closeButton = (Button)findViewById(R.id.button_help_close_id);
        closeButton.setOnClickListener(this);

        logoImage = (ImageView)findViewById(R.id.help_sbm_logo);
        appVersionText = (TextView)findViewById(R.id.help_app_version);

        PackageManager pm = getPackageManager();
        String appVer;

        try{
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            appVer = "Version: " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the text falls back to a fixed zero version instead of
            // leaving the field empty.
            appVer = "Version: " + "0";
        }

        appVersionText.setText(appVer);

        ViewGroup.LayoutParams imageParam = logoImage.getLayoutParams();
        // The int cast truncates, so a product of 150.9 becomes 150 px.
        imageParam.height = (int)(Const.SBMLOGO_SIZE * density);
        logoImage.setLayoutParams(imageParam);

        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImage.setImageResource(R.drawable.sbm_app_about_logo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first so default key handling still happens, and a long press of Menu is then
        // marked as handled.
        boolean result = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * Only the close button is registered with this listener, so every click finishes the
     * activity.
     */
    public void onClick(View v) {
        finish();
    }
}
