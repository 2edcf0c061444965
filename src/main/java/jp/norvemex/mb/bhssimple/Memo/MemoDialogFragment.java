/*
 * Shows a full-screen, title-less dialog for writing a new memo or editing an existing one, then
 * reports the result to the fragment that created it. The newInstance overload taking a memo id
 * stores an argument that switches onCreateDialog into edit mode, where the memo text is loaded
 * through MemoDataControl and the buttons read delete and update; without it they read cancel and
 * save and the keyboard opens. Layout and text color follow the home theme from PrefHomeSettings.
 * Button clicks call the target fragment's OnDialogBtnClickListener and then dismiss, and
 * onDismiss sends onDismissMemoDialog when a target is set.
 */
package jp.norvemex.mb.bhssimple.Memo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.norvemex.mb.bhssimple.Const;
import jp.norvemex.mb.bhssimple.PrefHomeSettings;
import jp.norvemex.mb.bhssimple.R;

/* ダイアログ */
public class MemoDialogFragment extends DialogFragment {
    
    /**
     * Callbacks the target fragment must implement; the button handlers cast getTargetFragment to
     * this type on each click.
     */
    public interface OnDialogBtnClickListener {
        void onDeleteClick(int memoId);
        void onAddListItem(String inputText);
        void onUpDateClick(int memoId, String inputText);
        void onDismissMemoDialog();
    }
    
    
    public OnDialogBtnClickListener listener;
    public Dialog dialog;
    public EditText editText;
    public int memoId;
    /**
     * onCreateDialog sets this to true when arguments are present; it stays false for a new memo.
     */
    public boolean editMode = false;
    public Button deleteButton;
    public Button updateButton;
    public MemoDataControl dataControl;
    
    public int layoutResId;
    public int textColorResId;
    
    public static MemoDialogFragment newInstance(Fragment fragment) {
        MemoDialogFragment dialogFragment = new MemoDialogFragment();
        dialogFragment.setTargetFragment(fragment, Const.SET_FRAGMENT_REQUEST);
        return dialogFragment;
    }
    
    /**
     * Passing a memo id puts the dialog in edit mode. The argument's presence alone decides this
     * in onCreateDialog.
     */
    public static MemoDialogFragment newInstance(Fragment fragment, int memoId) {
        MemoDialogFragment dialogFragment = new MemoDialogFragment();
        dialogFragment.setTargetFragment(fragment, Const.SET_FRAGMENT_REQUEST);
        Bundle args = new Bundle();
        // The key reads "position" but holds the memo id, which onCreateDialog reads back under
        // the same key.
        args.putInt("position", memoId);
        dialogFragment.setArguments(args);
        
        return dialogFragment;
    }
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Arguments exist only when the memo id overload of newInstance was used.
        if(getArguments() != null) {
            memoId = getArguments().getInt("position");
            editMode = true;
        }
        // getMemoTextStringById below relies on this shared instance already having a database set
        // up, so initDatabase must have run elsewhere first.
        dataControl = MemoDataControl.getInstance();
        PrefHomeSettings pref = new PrefHomeSettings(getActivity());
        int homeTheme = pref.getHomeTheme();
        switch(homeTheme) {
        case Const.COMMON_DEF_HOME_THEME_TYPE_1:
            layoutResId = R.layout.memo_edit_layout_b;
            textColorResId = R.color.memo_edit_text_b;
            break;
    
        case Const.COMMON_DEF_HOME_THEME_TYPE_3:
            layoutResId = R.layout.memo_edit_layout_w;
            textColorResId = R.color.memo_edit_text_w;
            break;
    
        case Const.COMMON_DEF_HOME_THEME_TYPE_2:
            layoutResId = R.layout.memo_edit_layout_g;
            textColorResId = R.color.memo_edit_text_g;
            break;
        // Any other theme value is logged and falls back to the same layout and color as theme
        // type 1.
        default:
            Log.e("BHSSimple", "Unknown Theme: " + homeTheme);
            layoutResId = R.layout.memo_edit_layout_b;
            textColorResId = R.color.memo_edit_text_b;
            break;
        }
        // findViewById on the dialog works only after this call, so the content view must be set
        // before the edit text and setupButtons look up their views.
        dialog.setContentView(layoutResId);
        editText = dialog.findViewById(R.id.memo_edit_text);
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        
        if (isEditMode()) {
    
            final String memoText = dataControl.getMemoTextStringById(memoId);
            editText.setText(memoText);
            // In edit mode a tap on the text goes through LinkClickListener, which chooses between
            // following a link and starting to edit.
            editText.setOnClickListener(new LinkClickListener());
            
        } else {
            
            // This listener is attached before requestFocus below, so the first focus already
            // forces the soft keyboard to show.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            editText.requestFocus();
        }
        editText.setTextColor(ContextCompat.getColor(getActivity(), textColorResId));
        setupButtons();
        
        return dialog;
    }
    
    public final void setupButtons() {
        deleteButton = dialog.findViewById(R.id.memo_delete_btn);
        updateButton = dialog.findViewById(R.id.memo_update_btn);
    
        if (isEditMode()) {
            deleteButton.setText(getString(R.string.button_memo_edit_delete));
            updateButton.setText(getString(R.string.button_memo_edit_update));
        } else {
            deleteButton.setText(getString(R.string.button_memo_edit_cancel));
            updateButton.setText(getString(R.string.button_memo_edit_save));
        }
        
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                /* 編集モードならば、明らかにそれを消去するということ */
                if (isEditMode()) {
                    // Only in edit mode does this button reach the listener; in add mode, where it
                    // reads cancel, the click just closes the dialog.
                    try {
                        listener = (OnDialogBtnClickListener) getTargetFragment();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    listener.onDeleteClick(memoId);
                }
                dialog.dismiss();
            }
        });
        
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = dialog.findViewById(R.id.memo_edit_text);
                // The input is trimmed, so text made only of spaces reaches the listener as an
                // empty string; no empty check is made here.
                String inputText = editText.getText().toString().trim();
    
                try {
                    listener = (OnDialogBtnClickListener) getTargetFragment();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
        
                if (isEditMode()) {
                    listener.onUpDateClick(memoId, inputText);
                } else {
                    listener.onAddListItem(inputText);
                }
                // dismiss comes after the listener call, so onUpDateClick or onAddListItem runs
                // before onDismiss sends onDismissMemoDialog.
                dialog.dismiss();
            }
        });
    }
    
    
    /* ハイパーリンクの部分をクリックした時の処理 */
    public class LinkClickListener implements View.OnClickListener{
        
        /* テキストをクリックしたとき */
        @Override
        public void onClick(View v) {
            EditText textview = (EditText) v;
            // The clicked view is the dialog's edit text, so the spans and the selection read from
            // v describe the same text the editText field shows.
            final Spannable spannable_text = textview.getText();
            
            /* テキスト文字をスキャンして、 */
            final URLSpan[] url_spans = spannable_text.getSpans(0, textview.getText().length(), URLSpan.class );
            
            
            if (url_spans == null) {
                return;
            }
            if (url_spans.length == 0) {
                return;
            }
            
            for (final URLSpan span: url_spans){
                
                /* クリックした箇所（選択範囲）が URLのスパンからはみ出てはいけない */
                /* spanの開始位置 */
                int int_start = spannable_text.getSpanStart(span);
                int int_end = spannable_text.getSpanEnd(span);
                
                // The tap counts as a link tap when the cursor lands strictly after the span start
                // and not at its end: for a span from 5 to 20, a cursor at 12 is inside, while one
                // at 5 or at 20 is not.
                if ((int_start < textview.getSelectionStart()) && (textview.getSelectionEnd() <= int_end) && (textview.getSelectionStart() != int_end)  ) {
                    // When the field cannot take focus, links are turned on so a web address, mail
                    // address or phone number can be followed; when it can, links are turned off
                    // and drawn in the plain text color so the tap edits instead.
                    if( !editText.isFocusable() ){
                        editText.setAutoLinkMask( Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS );
                        editText.setLinksClickable(true);
                        editText.setMovementMethod( LinkMovementMethod.getInstance() );
                        
                    } else {
                        editText.setAutoLinkMask( 0 );
                        editText.setLinksClickable( false );
                        editText.setMovementMethod(new BaseMovementMethod());
                        editText.setLinkTextColor( ContextCompat.getColor( getActivity(), textColorResId ) );
                    }
                    // A tap on a link skips the normal-click handling below.
                    return;
                }
                
            }
            
            /* normal click: the tap is inside no link */
            /* 通常のクリック操作 */
            editText.setAutoLinkMask( 0 );
            // Outside any link, link handling is switched off and the field is made enabled and
            // focusable, so the tap starts ordinary editing.
            editText.setMovementMethod(new BaseMovementMethod());
            editText.setLinkTextColor( ContextCompat.getColor( getActivity(), textColorResId ) );
            
            editText.setEnabled( true );
            editText.setFocusable( true );
            editText.setFocusableInTouchMode( true );
            editText.requestFocus(0);
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the button handlers; a target that does not implement
        // OnDialogBtnClickListener throws ClassCastException here, while a missing target skips
        // the call.
        OnDialogBtnClickListener listener = (OnDialogBtnClickListener) getTargetFragment();
        if (listener != null) {
            listener.onDismissMemoDialog();
        }
    }
    
    public final boolean isEditMode() {
        return editMode;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Widens the window to the full screen width and lets its height follow the content;
            // this runs each time the fragment starts.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() != null){
            // Stopping the fragment, for example when the app goes to the background, closes the
            // dialog; the text in the field goes to no listener, while onDismissMemoDialog is
            // still sent.
            getDialog().dismiss();
        }
    }
}
