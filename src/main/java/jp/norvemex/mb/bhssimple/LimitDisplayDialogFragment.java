/*
 * Builds a framework AlertDialog that shows the caller's "MESSAGE" argument and has a single OK
 * button, which finishes the hosting activity.
 */
package jp.norvemex.mb.bhssimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Limit screen dialog shown by LimitDisplayActivity. It shows the "MESSAGE" argument and cannot be
 * cancelled; OK closes it and finishes the activity.
 */
public class LimitDisplayDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("MESSAGE"));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is read before dismiss starts removing the fragment, and
                        // the null check covers a click after the fragment has already left its
                        // activity.
                        Activity activity = getActivity();
                        dismiss();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
        // Back presses and outside touches cannot close it, so OK is the only way out.
        setCancelable(false);
        return builder.create();
    }
}
