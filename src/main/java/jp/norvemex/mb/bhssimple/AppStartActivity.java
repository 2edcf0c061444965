/*
 * Start screen shown before this app is set as home: it picks a layout by platform level, and on
 * each resume it hands off to the home screen and finishes if UiUtils reports this app as the
 * default home. Its buttons open the about and agreement screens. The next button briefly enables
 * and then disables a DummyActivity component around a home-intent resolution before launching the
 * home intent.
 */
package jp.norvemex.mb.bhssimple;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class AppStartActivity extends Activity {

    public boolean nextClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_start);
        } else {
            setContentView(R.layout.activity_start_lollipop);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean myDefaultHome = UiUtils.isMyHomeAppDefault(this);

        /*
         * デフォルトのホームが自分の場合、ホーム画面を起動して終了する。
         */
        if (myDefaultHome) {
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_NEW_TASK opens the home activity in its own task rather than on top of
            // this one.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.startActivity(homeIntent);
            } catch (Exception e) {
                Log.e("BHSSimple", "an application missing.");
            }
            // finish runs even when the launch threw, so this screen closes whenever this app is
            // the default home.
            finish();
        }
    }

    public void onClickAboutBtn(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MenuAppAbout.class);
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            Log.e("BHSSimple", "MenuHelp missing.");
        }
    }

    public void onClickLicenseBtn(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MenuAppAgreement.class);
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            Log.e("BHSSimple", "MenuAppAgreement missing.");
        }
    }

    public void onClickNextBtn(View v) {
        // nextClicked is never reset here, so repeated taps on the same activity instance run the
        // sequence only once.
        if (nextClicked == true) {
            return;
        }
        nextClicked = true;

        PackageManager pm = this.getApplicationContext().getPackageManager();
        ComponentName cn = ComponentName.unflattenFromString("jp.norvemex.mb.bhssimple/jp.norvemex.mb.bhssimple.DummyActivity");
        // Enabling, resolving and disabling happen in this order with DONT_KILL_APP, so the
        // component state changes without the process being killed; the resolveActivity result is
        // discarded.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(homeIntent);
        } catch (Exception e) {
            Log.e("BHSSimple", "an application missing.");
        }
        finish();
    }
}
