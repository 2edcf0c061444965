/*
 * Asks the user to confirm removal of the admin password. Yes passes null to
 * PrefAdminSettings.setAdminPass and then shows MenuAdminPasswordDeleteCompleteDialogFragment. No
 * and the Back key both return to MenuAdminDialogFragment without writing anything. The dialog is
 * non-cancelable, so one of these three paths is always taken.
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

import androidx.core.content.ContextCompat;

/**
 * 管理設定のパスワード削除時のダイアログクラス
 *
 */
public class MenuAdminPasswordDeleteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.menu_admin_password_delete, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_password_delete_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Back behaves like No: nothing is written and the admin menu is shown again. Both down
        // and up are consumed.
        baseBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                        MenuAdminDialogFragment madf = new MenuAdminDialogFragment();
                        madf.show(getActivity().getFragmentManager(), "");
                    }
                    return true;
                }
                return false;
            }
        });

        final AlertDialog dialog = baseBuilder.create();

        Button yesButton = (Button)contentView.findViewById(
                R.id.button_menu_admin_password_delete_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PrefAdminSettings is built on each click from the application context, so
                // it does not keep a reference to the activity.
                PrefAdminSettings pas = 
                    new PrefAdminSettings(getActivity().getApplicationContext());
                // null is passed as the new password value.
                pas.setAdminPass(null);

                // The write happens before dismiss, so the completion dialog appears only after
                // setAdminPass has returned.
                dismiss();
                MenuAdminPasswordDeleteCompleteDialogFragment mapdcdf
                        = new MenuAdminPasswordDeleteCompleteDialogFragment();
                mapdcdf.show(getActivity().getFragmentManager(), "");
            }
        });

        // No leaves the stored password untouched.
        Button noButton = (Button)contentView.findViewById(R.id.button_menu_admin_password_delete_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MenuAdminDialogFragment madf = new MenuAdminDialogFragment();
                madf.show(getActivity().getFragmentManager(), "");
            }
        });

        setCancelable(false);
        return dialog;
    }
}
