/*
 * Asks for confirmation before leaving the admin menu. Yes only closes this dialog, which ends the
 * admin menu flow. No and the Back key close it and open a fresh MenuAdminDialogFragment. Because
 * the fragment cannot be cancelled, these three are the only ways out.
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

public class MenuAdminFinishDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getApplicationContext().getResources();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.menu_admin_finish, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(res.getString(R.string.menu_admin_finish_title));
        builder.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), android.R.drawable.ic_dialog_info));


        // Consumes Back on both key down and key up but acts only on down, so one press reopens
        // the menu once. Other keys pass through.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        MenuAdminFinishDialogFragment.this.dismiss();
                        MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                        menuFragment.show(getActivity().getFragmentManager(), "");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        AlertDialog dialog = builder.create();

        // The buttons live in the view set on the builder, so they can be found and wired after
        // create().
        Button buttonYes = (Button) view.findViewById(R.id.button_menu_admin_finish_yes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the No button, Yes shows no menu afterwards.
                MenuAdminFinishDialogFragment.this.dismiss();
            }
        });

        Button buttonNo = (Button) view.findViewById(R.id.button_menu_admin_finish_no);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to the admin menu as a new instance, since the earlier menu dismissed
                // itself when this entry was tapped.
                MenuAdminFinishDialogFragment.this.dismiss();

                MenuAdminDialogFragment menuFragment = new MenuAdminDialogFragment();
                menuFragment.show(getActivity().getFragmentManager(), "");
            }
        });

        // Without this, an outside touch would close the dialog without reopening the menu.
        setCancelable(false);
        return dialog;
    }
}
