/*
 * Builds a non-cancelable dialog from the menu_admin_password_change_error layout, with a title
 * and an info icon. Its close button and the Back key both dismiss it and show a fresh
 * MenuAdminPasswordChangeDialogFragment, so the user always goes back to that step rather than out
 * of the flow. The fragment holds no state of its own.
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
 * 管理設定の確認パスワード不一致時のダイアログクラス
 *
 */
public class MenuAdminPasswordChangeErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means no root layout params are resolved here; the view is handed to the
        // builder as the dialog's custom content.
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_password_change_error, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_password_change_faild_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Back acts only on ACTION_DOWN, but true is returned for both down and up so the key is
        // fully consumed and never reaches the dialog's own back handling; every other key returns
        // false and keeps its default behaviour.
        baseBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                        MenuAdminPasswordChangeDialogFragment mapcdf 
                            = new MenuAdminPasswordChangeDialogFragment();
                        mapcdf.show(getActivity().getFragmentManager(), "");
                    }
                    return true;
                }
                return false;
            }
        });

        final AlertDialog dialog = baseBuilder.create();

        // The close button belongs to the custom layout, not to the builder's button set, so it is
        // wired by hand and clicking it does not close the dialog unless dismiss() is called.
        Button closeButton = (Button)contentView.findViewById(
                R.id.button_menu_admin_password_change_error_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MenuAdminPasswordChangeDialogFragment mapcdf 
                    = new MenuAdminPasswordChangeDialogFragment();
                mapcdf.show(getActivity().getFragmentManager(), "");
            }
        });

        // With cancel disabled, the close button and the key listener above are the only ways out
        // of this dialog.
        setCancelable(false);
        return dialog;
    }
}
