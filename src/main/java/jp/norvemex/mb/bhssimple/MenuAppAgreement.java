/*
 * An activity that shows the agreement text from a string resource, along with the version and the
 * logo laid out as on the about screen. Close sets RESULT_FIRST_USER and finishes. Back finishes
 * on key release without setting a result, so the caller gets the default RESULT_CANCELED and can
 * tell the two apart.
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

public class MenuAppAgreement extends Activity {
    public TextView agreementMessage;
    public Button closeButton;
    public ImageView logoImage;
    public TextView appVersionText;

    /**
     * Back is acted on only when the key is released. Returning true stops that up event from
     * reaching the default back handling, while the down event still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // scaledDensity follows the user's font scale, so the logo height tracks the text size
        // setting.
        float density = getResources().getDisplayMetrics().scaledDensity;

        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_app_agreement);

        agreementMessage  = (TextView)findViewById(R.id.agreement_msg_id);
        closeButton       = (Button)findViewById(R.id.button_agreement_close_id);
        logoImage         = (ImageView)findViewById(R.id.sbm_logo);

        // closeListener is a field initializer, set when the object is constructed and so before
        // onCreate, which means it is never null here.
        closeButton.setOnClickListener(closeListener);
        agreementMessage.setText(R.string.menu_agreement_content);

        appVersionText = (TextView)findViewById(R.id.app_version);

        PackageManager pm = getPackageManager();
        String appVer;
        try{
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            appVer = "Version: " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version falls back to a fixed zero instead of
            // leaving the text blank.
            appVer = "Version: " + "0";
        }

        appVersionText.setText(appVer);

        ViewGroup.LayoutParams imageParam = logoImage.getLayoutParams();
        // The product is truncated to whole pixels by the int cast.
        imageParam.height = (int)(Const.SBMLOGO_SIZE * density);
        logoImage.setLayoutParams(imageParam);

        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImage.setImageResource(R.drawable.sbm_app_about_logo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);

        // After default handling, a long press of Menu is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch that reaches the activity unhandled.
        return false;
    }

    /**
     * A public field, so the listener instance can be reached from outside the activity.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {

        public void onClick(View v) {
            // RESULT_FIRST_USER differs from RESULT_CANCELED and RESULT_OK, so the caller can tell
            // close apart from back.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };

}
