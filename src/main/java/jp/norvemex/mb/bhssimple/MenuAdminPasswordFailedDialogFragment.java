/*
 * Tells the user that the admin password was wrong. Its close button and the Back key both simply
 * dismiss it, with no follow-up dialog, leaving whatever screen lies beneath. The dialog is
 * non-cancelable and keeps no state.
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
 * 管理設定のパスワードが間違った場合のダイアログクラス
 *
 */
public class MenuAdminPasswordFailedDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_password_failed, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_password_failed_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Back closes the dialog on ACTION_DOWN. True is returned for both down and up, so the
        // default back handling does not run as well.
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

        // The close button lives in the custom layout and does exactly what Back does.
        Button closeButton = (Button)contentView.findViewById(
                R.id.button_menu_admin_password_failed_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With cancel disabled, an outside touch cannot close the dialog; only the two handlers
        // above can.
        setCancelable(false);
        return dialog;
    }
}
