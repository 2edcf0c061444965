/*
 * Lets the admin toggle the stored home-edit restriction with a checkbox. The stored value is read
 * when the dialog is built, and the checkbox changes only mHomeEditRestricted. The Close button is
 * the one place that asks HomeActivity to refresh its home fragment and writes the preference.
 * Back returns to the admin menu without saving.
 */
package jp.norvemex.mb.bhssimple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

public class MenuAdminHomeEditDialogFragment extends DialogFragment {

    /**
     * Holds the current checkbox state. It starts equal to the stored value and is compared with
     * that value on Close.
     */
    public boolean mHomeEditRestricted;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getApplicationContext().getResources();
        // Created once here and captured by the Close listener for the later write.
        final PrefAdminSettings prefSet = new PrefAdminSettings(getActivity().getApplicationContext());
        final boolean homeEditIsRest = prefSet.getHomeEditRestriction();
        mHomeEditRestricted = homeEditIsRest;

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.menu_admin_home_edit, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(res.getString(R.string.menu_admin_home_edit_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));


        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        MenuAdminHomeEditDialogFragment.this.dismiss();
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

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_menu_admin_home_edit_check);
        // Set before the listener is attached, so loading the stored value does not fire
        // onCheckedChanged.
        checkBox.setChecked(homeEditIsRest);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHomeEditRestricted = isChecked;
            }
        });

        Button button = (Button) view.findViewById(R.id.button_menu_admin_home_edit_close);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a real change triggers the refresh and the save. Example: the stored value
                // is true and the user unchecks, then checks again; both values are true, so
                // nothing is written.
                if (homeEditIsRest != mHomeEditRestricted) {
                    // The host must be a HomeActivity, or this cast throws. The refresh is
                    // requested before the new value is stored.
                    HomeActivity activity = (HomeActivity)getActivity();
                    activity.updateHomeFragment();
                    prefSet.setHomeEditRestriction(mHomeEditRestricted);
                }

                MenuAdminHomeEditDialogFragment.this.dismiss();

                // Close always returns to the admin menu, whether or not anything changed.
                MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                menuFragment.show(getActivity().getFragmentManager(), "");
            }
        });

        setCancelable(false);
        return dialog;
    }
}
