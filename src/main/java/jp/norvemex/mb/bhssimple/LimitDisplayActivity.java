package jp.norvemex.mb.bhssimple;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class LimitDisplayActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_display);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // メッセージの取得
        String message = intent.getStringExtra("MESSAGE");

        // A dialog is built on a resume that finds none shown. The message is passed through
        // unchanged, and it is null when the intent has no "MESSAGE" extra.
        if (getFragmentManager().findFragmentByTag("limit") != null) {
            return;
        }
        DialogFragment dialogFragment = new LimitDisplayDialogFragment();

        dialogFragment.setArguments(getArgs(message));
        dialogFragment.show(getFragmentManager(), "limit");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity finishes as soon as it is no longer visible, so it never waits in the back
        // stack.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();

        switch(keyCode) {
            // Back is swallowed for both press and release, so Back cannot close this screen or
            // its dialog.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private Bundle getArgs(String message) {

        Bundle args = new Bundle();
        args.putString("MESSAGE", message);

        return args;
    }


}
