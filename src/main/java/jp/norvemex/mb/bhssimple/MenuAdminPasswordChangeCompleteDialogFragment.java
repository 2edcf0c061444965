/*
 * Shows the new admin password, saves it through PrefAdminSettings, and returns to the admin menu
 * on Close or Back. newInstance carries the password in the fragment arguments under new_password,
 * and onCreateDialog reads it from there. The save happens while the dialog is built, not on
 * Close. The password is therefore stored even if the user leaves with Back.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MenuAdminPasswordChangeCompleteDialogFragment extends DialogFragment {

    /**
     * Use this instead of the constructor. onCreateDialog reads getArguments(), which is null for
     * a fragment created with new.
     */
    public static MenuAdminPasswordChangeCompleteDialogFragment newInstance(String password) {
        MenuAdminPasswordChangeCompleteDialogFragment fragment = new MenuAdminPasswordChangeCompleteDialogFragment();

        Bundle args = new Bundle();
        // Fragment arguments survive re-creation, so a rebuilt dialog still finds the password.
        args.putString("new_password", password);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getApplicationContext().getResources();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.menu_admin_password_change_complete, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(res.getString(R.string.menu_admin_password_change_completion_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));


        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        MenuAdminPasswordChangeCompleteDialogFragment.this.dismiss();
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

        Bundle arguments = getArguments();
        // Must use the same key that newInstance wrote.
        String newPassword = arguments.getString("new_password");


        TextView textView = (TextView) view.findViewById(R.id.textview_menu_admin_password_change_complete_password);
        // The password is shown as plain text on this screen.
        textView.setText(newPassword);

        Button closeButton = (Button) view.findViewById(R.id.button_menu_admin_password_change_complete_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuAdminPasswordChangeCompleteDialogFragment.this.dismiss();

                MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                menuFragment.show(getActivity().getFragmentManager(), "");
            }
        });

        // Written each time the dialog is created. A rebuild after re-creation writes the same
        // value again.
        PrefAdminSettings prefSet = new PrefAdminSettings(getActivity().getApplicationContext());
        prefSet.setAdminPass(newPassword);

        setCancelable(false);
        return dialog;
    }
}
