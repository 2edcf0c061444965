/*
 * Offers to release the home screen, and on Yes runs releaseHomeLauncher. That method enables and
 * then disables a component through the package manager, launches the home intent and finishes the
 * host activity. After that, Yes closes this dialog and shows the admin menu again. No and Back
 * only return to the admin menu. onReleaseConfirmed is a static entry point that forwards to
 * releaseHomeLauncher.
 */
package jp.norvemex.mb.bhssimple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

public class MenuAdminHomeScreenDialogFragment extends DialogFragment {

    public static void onReleaseConfirmed(MenuAdminHomeScreenDialogFragment fragment) {
        fragment.releaseHomeLauncher();
    }

    /**
     * Uses the application PackageManager, so the component state changes apply to the package
     * rather than to this activity.
     */
    public final void releaseHomeLauncher() {
        PackageManager pm = getActivity().getApplicationContext().getPackageManager();
        // Names the DummyActivity component of this package by its package and class string.
        ComponentName componentName = ComponentName.unflattenFromString("jp.norvemex.mb.bhssimple/jp.norvemex.mb.bhssimple.DummyActivity");

        // Enables the component. DONT_KILL_APP keeps this process alive through the state change.
        pm.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY );

        // Puts the same component back into the disabled state, again without killing the app. The
        // enable and disable calls bracket the HOME resolution above.
        pm.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home activity start in a task of its own.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any failure to start home is only logged, and the method still goes on to finish the
        // activity.
        try {
            startActivity(homeIntent);
        }
        catch (Exception e) {
            Log.e("BHSSimple", "an application missing.");
        }

        // Finishing the host activity after sending the home intent keeps it from staying on top.
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getApplicationContext().getResources();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.menu_admin_home_screen, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(res.getString(R.string.menu_admin_release_home_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));


        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        MenuAdminHomeScreenDialogFragment.this.dismiss();
                        MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                        menuFragment.show(getActivity().getFragmentManager(), "");
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        AlertDialog dialog = builder.create();

        Button yesButton = (Button) view.findViewById(R.id.button_menu_admin_home_screen_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs the release first, so the dismiss and menu display that follow run with the
                // host activity already finishing.
                MenuAdminHomeScreenDialogFragment.onReleaseConfirmed(MenuAdminHomeScreenDialogFragment.this);
                MenuAdminHomeScreenDialogFragment.this.dismiss();

                MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                menuFragment.show(getActivity().getFragmentManager(), "");
            }
        });

        // No changes nothing in the package manager and returns straight to the admin menu.
        Button noButton = (Button) view.findViewById(R.id.button_menu_admin_home_screen_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuAdminHomeScreenDialogFragment.this.dismiss();

                MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                menuFragment.show(getActivity().getFragmentManager(), "");
            }
        });

        setCancelable(false);
        return dialog;
    }
}
