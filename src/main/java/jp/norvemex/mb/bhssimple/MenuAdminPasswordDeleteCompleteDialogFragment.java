/*
 * Final screen of the password delete flow. Its close button and the Back key both dismiss it and
 * open a new MenuAdminDialogFragment, returning the user to the admin menu. The dialog is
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
 * 管理設定のパスワード削除完了時のダイアログクラス
 *
 */
public class MenuAdminPasswordDeleteCompleteDialogFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_password_delete_complete,
                null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_password_delete_completion_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Back is handled on ACTION_DOWN only, yet both down and up are consumed, so the default
        // back handling never runs for this dialog.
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

        // This is the only button in the custom layout, and it leads to the same place as Back.
        Button closeButton = (Button)contentView.findViewById(
                R.id.button_menu_admin_password_delete_complete_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MenuAdminDialogFragment madf = new MenuAdminDialogFragment();
                madf.show(getActivity().getFragmentManager(), "");
            }
        });

        // With cancel disabled, an outside touch cannot close the dialog and skip the return to
        // the admin menu.
        setCancelable(false);
        return dialog;
    }
}
