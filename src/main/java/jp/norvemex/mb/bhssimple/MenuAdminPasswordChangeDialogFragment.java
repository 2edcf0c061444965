/*
 * Collects a new admin password. When its length is within the bounds in Const, the dialog closes
 * itself and hands the password to MenuAdminPasswordChangeRetryDialogFragment. A length outside
 * the bounds leaves the dialog open and shows no message. Back discards the input and reopens the
 * admin menu.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

public class MenuAdminPasswordChangeDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read by the Next listener through getPasswordInput. It is
     * null before the dialog is built.
     */
    public EditText passwordInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getApplicationContext().getResources();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.menu_admin_password_change, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(res.getString(R.string.menu_admin_password_change_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));


        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        MenuAdminPasswordChangeDialogFragment.this.dismiss();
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
        // Keeps the soft keyboard shown and resizes the dialog to fit above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The field must be set before any Next tap, because the listener reads it only through
        // getPasswordInput.
        passwordInput = (EditText) view.findViewById(R.id.editText_menu_admin_password_change_password);


        Button nextButton = (Button) view.findViewById(R.id.button_menu_admin_password_change_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newPassword = getPasswordInput().getText().toString();

                // Both bounds are inclusive. With bounds of 4 and 8, a 3-character entry does
                // nothing, entries of 4 to 8 characters proceed, and a 9-character entry does
                // nothing.
                if (newPassword.length() >= Const.COMMON_DEF_ADMIN_PASSWORD_MIN_SIZE
                        && newPassword.length() <= Const.COMMON_DEF_ADMIN_PASSWORD_MAX_SIZE) {
                    MenuAdminPasswordChangeDialogFragment.this.dismiss();

                    // The password travels to the next dialog as an argument; nothing is stored
                    // here.
                    MenuAdminPasswordChangeRetryDialogFragment retryFragment = MenuAdminPasswordChangeRetryDialogFragment.newInstance(newPassword);
                    retryFragment.show(getActivity().getFragmentManager(), "");
                }
            }
        });

        setCancelable(false);
        return dialog;
    }

    private EditText getPasswordInput() {
        return passwordInput;
    }
}
