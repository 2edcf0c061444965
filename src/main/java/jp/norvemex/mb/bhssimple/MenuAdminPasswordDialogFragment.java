/*
 * Gatekeeper for the admin menu. When the dialog is built it reads the stored password from
 * PrefAdminSettings, and on Next it compares the typed text with that value. An exact match opens
 * MenuAdminDialogFragment; anything else opens MenuAdminPasswordFailedDialogFragment. Back just
 * dismisses the dialog and shows nothing after it.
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

/**
 * 管理設定メニューに入るためのダイアログクラス
 *
 */
public class MenuAdminPasswordDialogFragment extends DialogFragment {

    public EditText passwordEditText;
    /**
     * Filled at the end of onCreateDialog, before the dialog is shown, so it is always loaded by
     * the time a click can reach the listener.
     */
    public String adminPassword;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_password, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_enter_password_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Unlike the other admin dialogs, Back opens no follow-up dialog here; it only closes this
        // one. Both down and up are consumed.
        baseBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        final AlertDialog dialog = baseBuilder.create();
        // The keyboard is forced visible, and the window resizes so the input and the Next button
        // stay on screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        passwordEditText
                = (EditText)contentView.findViewById(R.id.editText_menu_admin_password_input);

        Button nextButton
                = (Button)contentView.findViewById(R.id.button_menu_admin_password_input_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inputPassword = passwordEditText.getText().toString();

                // There is no length check here, so an empty entry is compared like any other.
                // When the stored value is null, equals returns false, and every entry goes to the
                // failed dialog.
                if (!inputPassword.equals(adminPassword)) {
                    dismiss();
                    MenuAdminPasswordFailedDialogFragment mapfdf
                        = new MenuAdminPasswordFailedDialogFragment();
                    mapfdf.show(getActivity().getFragmentManager(), "");
                } else {
                    dismiss();
                    MenuAdminDialogFragment madf = new MenuAdminDialogFragment();
                    madf.show(getActivity().getFragmentManager(), "");
                }
            }
        });

        // The password is read again each time the dialog is created, so a change saved elsewhere
        // is seen the next time this dialog opens.
        PrefAdminSettings pas = new PrefAdminSettings(getActivity().getApplicationContext());
        adminPassword = pas.getAdminPass();

        setCancelable(false);
        return dialog;
    }
}
