/*
 * Shows the admin menu as a list of six entries that cannot be cancelled, and opens the matching
 * admin dialog when one is tapped. The tapped row's position in the items array built in
 * onCreateDialog goes through onItemSelected to showDialogFor. The order of that array and the
 * cases of the switch must therefore stay in step. Each sub-dialog is shown on the host activity's
 * fragment manager, and several of them open a new instance of this menu when they close.
 */
package jp.norvemex.mb.bhssimple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class MenuAdminDialogFragment extends DialogFragment {

    /**
     * Static hook used by the list click listener; which is the index of the tapped row.
     */
    public static void onItemSelected(MenuAdminDialogFragment fragment, int which) {
        fragment.showDialogFor(which);
    }

    /**
     * Positions 0 to 5 match the items array, and any other value shows nothing. Example: tapping
     * the fourth row gives 3, which opens the password delete dialog. Every dialog is shown with
     * an empty tag, so none of them can be told apart by tag later.
     */
    public final void showDialogFor(int position) {
        switch (position) {
            case 0:
                MenuAdminHomeEditDialogFragment homeEditFragment = new MenuAdminHomeEditDialogFragment();
                homeEditFragment.show(getActivity().getFragmentManager(), "");
                break;
            case 1:
                MenuAdminSettingsEditDialogFragment settingsEditFragment = new MenuAdminSettingsEditDialogFragment();
                settingsEditFragment.show(getActivity().getFragmentManager(), "");
                break;
            case 2:
                MenuAdminPasswordChangeDialogFragment changeFragment = new MenuAdminPasswordChangeDialogFragment();
                changeFragment.show(getActivity().getFragmentManager(), "");
                break;
            case 3:
                MenuAdminPasswordDeleteDialogFragment deleteFragment = new MenuAdminPasswordDeleteDialogFragment();
                deleteFragment.show(getActivity().getFragmentManager(), "");
                break;
            case 4:
                MenuAdminHomeScreenDialogFragment releaseFragment = new MenuAdminHomeScreenDialogFragment();
                releaseFragment.show(getActivity().getFragmentManager(), "");
                break;
            case 5:
                MenuAdminFinishDialogFragment finishFragment = new MenuAdminFinishDialogFragment();
                finishFragment.show(getActivity().getFragmentManager(), "");
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The order here defines the positions that showDialogFor handles.
        String[] items = {
                getResources().getString(R.string.menu_admin_home_edit_title),
                getResources().getString(R.string.menu_admin_settings_title),
                getResources().getString(R.string.menu_admin_password_change_title),
                getResources().getString(R.string.menu_admin_password_delete_title),
                getResources().getString(R.string.menu_admin_release_home_title),
                getResources().getString(R.string.menu_admin_finish_title)
        };

        Resources res = getActivity().getApplicationContext().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(res.getString(R.string.menu_admin_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));
        // An AlertDialog list dismisses itself after a tap, so this menu closes as the next dialog
        // opens.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemSelected(MenuAdminDialogFragment.this, which);
            }
        });

        AlertDialog dialog = builder.create();
        // Back and outside touches do not close the menu, so it is left only by picking an entry.
        setCancelable(false);

        return dialog;
    }
}
