/*
 * Second step of a password change: the user types the new password again and the entry is
 * compared with the first one passed in through newInstance. Only an entry whose length lies
 * within Const.COMMON_DEF_ADMIN_PASSWORD_MIN_SIZE and MAX_SIZE is checked. A mismatch replaces
 * this dialog with MenuAdminPasswordChangeErrorDialogFragment, and a match replaces it with
 * MenuAdminPasswordChangeCompleteDialogFragment built from the confirmed text. Back returns to
 * MenuAdminPasswordChangeDialogFragment.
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
 * 管理設定の確認パスワード入力時のダイアログクラス
 *
 */
public class MenuAdminPasswordChangeRetryDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and read by the next button's click handler.
     */
    public EditText passwordEditText;

    /**
     * The first password travels in the arguments bundle under "first_password", which the
     * framework keeps across fragment re-creation. The click handler reads getArguments(), so
     * instances must be created through this factory.
     */
    public static MenuAdminPasswordChangeRetryDialogFragment newInstance(String firstPassword) {
        MenuAdminPasswordChangeRetryDialogFragment mapcrdf =
                new MenuAdminPasswordChangeRetryDialogFragment();

        Bundle bdl = new Bundle();
        bdl.putString("first_password", firstPassword);

        mapcrdf.setArguments(bdl);

        return mapcrdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getActivity().getApplicationContext().getResources();
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView
                = layoutInflater.inflate(R.layout.menu_admin_password_change_retry, null, false);

        final AlertDialog.Builder baseBuilder = new AlertDialog.Builder(getActivity());

        baseBuilder.setView(contentView);

        baseBuilder.setTitle(res.getString(R.string.menu_admin_password_change_title));
        baseBuilder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                android.R.drawable.ic_dialog_info));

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
        // The keyboard is shown when the dialog opens, and the window resizes so the field and
        // button stay above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        passwordEditText
                = (EditText)contentView.findViewById(
                R.id.editText_menu_admin_password_change_retry_password);

        Button nextButton = (Button)contentView.findViewById(
                R.id.button_menu_admin_password_change_retry_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String retryPassword = passwordEditText.getText().toString();

                // Both bounds are inclusive: an entry of exactly the minimum length is compared,
                // while a shorter or longer one is ignored with no message and the dialog stays
                // open.
                if (retryPassword.length() >= Const.COMMON_DEF_ADMIN_PASSWORD_MIN_SIZE
                        && retryPassword.length() <= Const.COMMON_DEF_ADMIN_PASSWORD_MAX_SIZE) {
                    String firstPassword = getArguments().getString("first_password");

                    // equals is an exact, case-sensitive match, so any difference at all,
                    // including a missing stored first password, takes the error path.
                    if (!retryPassword.equals(firstPassword)) {
                        dismiss();
                        MenuAdminPasswordChangeErrorDialogFragment mapcedf
                            = new MenuAdminPasswordChangeErrorDialogFragment();
                        mapcedf.show(getActivity().getFragmentManager(), "");
                    } else {
                        // Dismissing before showing the next dialog keeps only one step of the
                        // flow on screen.
                        dismiss();

                        MenuAdminPasswordChangeCompleteDialogFragment mapccdf
                            = MenuAdminPasswordChangeCompleteDialogFragment.newInstance(
                                    retryPassword);
                        mapccdf.show(getActivity().getFragmentManager(), "");
                    }
                }
            }
        });

        setCancelable(false);
        return dialog;
    }
}
