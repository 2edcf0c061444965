/*
 * Edits the write-restriction flag stored in PrefAdminSettings. The stored value is read when the
 * dialog is built and shown in a checkbox, and each toggle updates settingsRestriction. On close,
 * the flag is written back only when the final value differs from the value read at open, and then
 * the admin menu is shown again. Back returns to the admin menu without saving, so unsaved toggles
 * are lost.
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

/**
 * 書き込み禁止の設定変更のダイアログクラス
 *
 */
public class MenuAdminSettingsEditDialogFragment extends DialogFragment {

    /**
     * Mirrors the checkbox, starting from the stored value. It is read only through
     * getSettingsRestriction by the close handler.
     */
    public boolean settingsRestriction; // 書き込み制限状態の保持

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();

        final PrefAdminSettings pas = new PrefAdminSettings(getActivity().getApplicationContext());
        // 変更有無の判定に使う初期値
        final boolean initialRestriction = pas.getSettingsRestriction();
        // Seeding from the stored value means that closing without touching the checkbox compares
        // equal, and nothing is written.
        settingsRestriction = initialRestriction;

        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_settings_edit, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_settings_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

        // Back skips the save step in the close handler, so it discards any toggling done in this
        // dialog.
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

        ((CheckBox)contentView.findViewById(R.id.checkbox_menu_admin_settings_edit_check))
                .setChecked(initialRestriction);
        ((CheckBox)contentView.findViewById(R.id.checkbox_menu_admin_settings_edit_check))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener is attached after setChecked, so setting the initial state does not
            // trigger it; only user toggles reach this callback.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsRestriction = isChecked;
            }
        });

        Button closeButton = (Button)contentView
                .findViewById(R.id.button_menu_admin_settings_edit_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is against the value at open, not the last toggle. For example,
                // stored true, toggled off and then on again, is equal, so there is no write.
                // Stored true and left unchecked writes false.
                if (initialRestriction != getSettingsRestriction()) {
                    pas.setSettingsRestriction(getSettingsRestriction());
                }

                // Saving happens before dismiss, so the admin menu opens with the new value
                // already stored.
                dismiss();
                MenuAdminDialogFragment madf = new MenuAdminDialogFragment();
                madf.show(getActivity().getFragmentManager(), "");
            }
        });

        setCancelable(false);
        return dialog;
    }

    // 書き込み制限状態の取得
    private boolean getSettingsRestriction() {
        // Returns the field as it stands when the close button is clicked.
        return settingsRestriction;
    }
}
