/*
 * Shows the memo list in a themed RecyclerView and keeps the memos table and dataControl's
 * in-memory list in step as memos are added, edited, deleted, dragged into a new order or all
 * cleared. onCreateView picks layouts by home theme, wires the buttons, registers as an Observer
 * of the MemoDataControl from getInstance and attaches drag handling. Edits and deletes come back
 * through the dialog callbacks, which rely on selectedPosition and editingMemoId set when a row
 * was clicked. Most changes end with notifyObservers(true), which update answers by reloading in
 * ascending order and redrawing. The three dialog openers do nothing while alertDialog or
 * memoDialog is set, and a system-dialog broadcast closes whichever is showing.
 */
package jp.norvemex.mb.bhssimple.Memo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import jp.norvemex.mb.bhssimple.Const;
import jp.norvemex.mb.bhssimple.HomeBaseFragment;
import jp.norvemex.mb.bhssimple.PrefHomeSettings;
import jp.norvemex.mb.bhssimple.R;

public class MemoFragment extends HomeBaseFragment
        implements
        MemoDataListAdapter.OnRecyclerListener,
        MemoDialogFragment.OnDialogBtnClickListener, Observer {

    public RecyclerView recyclerView;
    public Context context;

    public Button deleteAllButton;
    public Button addButton;

    public int itemTextColor;
    public int itemLayoutRes;

    public android.app.AlertDialog alertDialog;

    public MemoDialogFragment memoDialog;

    public MemoDataControl dataControl;

    public ItemTouchHelper itemTouchHelper;

    /**
     * -1 means no row has been clicked yet; onRecyclerClicked sets both, and the update and delete
     * callbacks read them, so those callbacks depend on a prior click.
     */
    public int editingMemoId = -1;
    public int selectedPosition = -1;

    public Resources mResources;
    public HomeButtonReceive homeButtonReceiver;

    public View rootView;

    public MemoFragment() {
    }

    /**
     * The page index goes into the arguments bundle, which the framework keeps when it re-creates
     * the fragment; getPage and onCreateView read it back.
     */
    public static MemoFragment newInstance(int page) {
        MemoFragment fragment = new MemoFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView already inflated, so onCreateView calls it right after choosing the layout
     * for the theme.
     */
    public final void initViews() {
        deleteAllButton = rootView.findViewById(R.id.memo_delete_all_btn);
        addButton = rootView.findViewById(R.id.memo_add_btn);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while another dialog is showing.
                if(hasOpenDialog() == true) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.memo_delete_all, null, false);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MemoFragment.this.getActivity());
                builder.setTitle(MemoFragment.this.getString(R.string.memo_delete_all_title));
                builder.setView(dialogView);
                builder.setIcon(ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info));
                Button btnYes = dialogView.findViewById(R.id.button_menu_admin_finish_yes);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears all memos, asks observers for an ascending reload, redraws, then
                        // dismisses, which clears alertDialog through the dismiss listener.
                        dataControl.deleteAll();
                        dataControl.notifyObservers(true);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });
                Button btnNo = dialogView.findViewById(R.id.button_menu_admin_finish_no);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                alertDialog = builder.create();
                // Clearing the field on every dismiss, including back presses and outside taps
                // since the dialog is cancelable, lets hasOpenDialog report false again.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        alertDialog = null;
                    }
                });
                alertDialog.show();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasOpenDialog() == true) {
                    //Dialogが開いている場合
                    return;
                }
                // Opened without a memo id, for a new memo; memoDialog stays set until
                // onDismissMemoDialog or the receiver clears it.
                memoDialog = MemoDialogFragment.newInstance(MemoFragment.this);
                memoDialog.show(getFragmentManager(), "memo");
            }
        });
    }

    public int getPage() {
        return getArguments().getInt("page");
    }

    /**
     * True while either dialog field is set; alertDialog is cleared by its dismiss listener,
     * memoDialog by onDismissMemoDialog or the receiver.
     */
    public final boolean hasOpenDialog() {
        return alertDialog != null || memoDialog != null;
    }

    @Override
    public void notifyPageSelected() {
        super.notifyPageSelected();
        // The null check covers a call before onCreateView has set dataControl.
        if(dataControl != null) {
            dataControl.notifyObservers(true);
        }
    }

    @Override
    public void onAddListItem(String value) {
        ContentValues values = new ContentValues();

        // The new memo goes after all existing rows: with 3 memos at positions 0 to 2 it gets
        // memo_position 3.
        values.put("memo_position", dataControl.loadAll().size());
        values.put("memo_content", value);
        dataControl.insert(values);

        // Announces the insert at the last index of the list size dataControl reports after the
        // insert.
        recyclerView.getAdapter().notifyItemInserted(dataControl.getListSize() - 1 );
        dataControl.notifyObservers(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = getArguments().getInt("page");
        // context is the application context, used for resources, preferences and inflating the
        // delete-all dialog view.
        this.context = getActivity().getApplicationContext();
        mResources = context.getResources();

        int theme = new PrefHomeSettings(context).getHomeTheme();
        // Each theme gives a fragment layout plus the row layout and text color handed to the
        // adapter; an unknown value is logged and falls back to the type 1 set.
        switch (theme) {
            case Const.COMMON_DEF_HOME_THEME_TYPE_1:
                rootView = inflater.inflate(R.layout.fragment_memo_b, container, false);
                itemLayoutRes = R.layout.memo_list_item_b;
                itemTextColor = R.color.memo_list_text_b;
                break;
            case Const.COMMON_DEF_HOME_THEME_TYPE_2:
                rootView = inflater.inflate(R.layout.fragment_memo_g, container, false);
                itemLayoutRes = R.layout.memo_list_item_g;
                itemTextColor = R.color.memo_list_text_g;
                break;
            case Const.COMMON_DEF_HOME_THEME_TYPE_3:
                rootView = inflater.inflate(R.layout.fragment_memo_w, container, false);
                itemLayoutRes = R.layout.memo_list_item_w;
                itemTextColor = R.color.memo_list_text_w;
                break;
            default:
                Log.e("BHSSimple", "Unknown Theme: " + theme);
                rootView = inflater.inflate(R.layout.fragment_memo_b, container, false);
                itemLayoutRes = R.layout.memo_list_item_b;
                itemTextColor =R.color.memo_list_text_b;
                break;
        }

        initViews();

        // The observer is registered before initDatabase and the ascending load that fills the
        // adapter.
        dataControl = MemoDataControl.getInstance();
        dataControl.addObserver(this);
        dataControl.initDatabase(getActivity());

        recyclerView = rootView.findViewById(R.id.memo_data_list);
        recyclerView.setHasFixedSize(true);

        MemoDataListAdapter adapter = new MemoDataListAdapter(getActivity(), dataControl.loadAllASC(), this, itemLayoutRes, itemTextColor);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical drags are enabled; no swipe flags are set, so onSwiped has nothing
                // to handle.
                int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // A move swaps memo_position between two rows: the row at fromPos gets toPos and
                // the row at toPos gets fromPos. The in-memory list swaps the same two entries.
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();

                Collections.swap(dataControl.getMemoList(), fromPos, toPos);
                recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);

                ContentValues fromRowValues = new ContentValues();
                ContentValues toRowValues = new ContentValues();

                fromRowValues.put("memo_position", toPos);
                toRowValues.put("memo_position", fromPos);

                // Both ids are looked up by their old positions before either update, because once
                // the first row is renumbered a lookup by position would find it as well. Dragging
                // row 1 onto row 2 gives the row at 1 position 2 and the row at 2 position 1; an
                // id of -1 skips that row's update.
                Cursor itemOne = MemoDataControl.onlyByPosition(dataControl.getDatabase(), fromPos);
                int[] ids1 = MemoDataControl.idByCursor(itemOne);

                Cursor itemTwo = MemoDataControl.onlyByPosition(dataControl.getDatabase(), toPos);
                int[] ids2 = MemoDataControl.idByCursor(itemTwo);

                if(ids1[0] != -1) {
                    dataControl.getDatabase().update("memos", fromRowValues,
                            "_id = ?",
                            new String[] { String.valueOf(ids1[0]) });
                }
                if(ids2[0] != -1) {
                    dataControl.getDatabase().update("memos", toRowValues,
                            "_id = ?",
                            new String[] { String.valueOf(ids2[0]) });
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemTouchHelper);
        recyclerView.setAdapter(adapter);

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when, for example, Home is pressed. The
        // receiver closes any open dialog. It is registered once, however often the view is
        // created, and onDestroy unregisters it.
        if (homeButtonReceiver == null) {
            homeButtonReceiver = new HomeButtonReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getActivity().registerReceiver(homeButtonReceiver, filter);
        }

        return rootView;
    }

    @Override
    public void onDeleteClick(int itemId) {
        int[] erased = MemoDataControl.positionByCursor(MemoDataControl.onlyById(dataControl.getDatabase(), editingMemoId));
        Cursor current = MemoDataControl.moveItemByDeleteItemPosition(dataControl.getDatabase(), erased[0]);

        while(current.moveToNext()) {
            int memoId = current.getInt(current.getColumnIndex("_id"));
            int currentPos = current.getInt(current.getColumnIndex("memo_position"));
            ContentValues values = new ContentValues();
            values.put("memo_position", currentPos - 1);
            dataControl.getDatabase().update("memos", values, "_id = ?", new String[] { String.valueOf(memoId) } );
        }
        current.close();
        // The row is deleted after renumbering, then the in-memory entry at the clicked position
        // is removed, so list and table agree before the redraw.
        if(editingMemoId != -1) {
            dataControl.getDatabase().delete("memos", "_id = ?", new String[] { String.valueOf(editingMemoId) } );
        }
        dataControl.getMemoList().remove(selectedPosition);
        recyclerView.getAdapter().notifyItemRemoved(selectedPosition);
        recyclerView.getAdapter().notifyDataSetChanged();

        dataControl.notifyObservers(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops observing and closes dataControl; the receiver is unregistered only while an
        // activity is still attached, since getActivity can return null here.
        dataControl.deleteObserver(this);
        dataControl.close();

        Activity activity = getActivity();
        if(homeButtonReceiver != null && activity != null) {
            activity.unregisterReceiver(homeButtonReceiver);
        }
    }

    @Override
    public void onDismissMemoDialog() {
        // Lets hasOpenDialog report false so the buttons and rows can open a dialog again.
        memoDialog = null;
    }

    @Override
    public void onRecyclerClicked(View owner, int position) {
        if(hasOpenDialog() == true) {
            return;
        }
        // Remembers the row and its memo id for the later update or delete callback, then opens
        // the dialog for that memo.
        selectedPosition = position;
        editingMemoId = MemoFragment.this.dataControl.getMemoList().get(selectedPosition).getMemoId();
        memoDialog = MemoDialogFragment.newInstance(MemoFragment.this, editingMemoId);
        memoDialog.show(getFragmentManager(), "memo");
    }

    @Override
    public void onUpDateClick(int itemId, String editedContent) {
        // Writes the text to the row for editingMemoId and changes the in-memory item at
        // selectedPosition, so only that row is redrawn before observers reload.
        ContentValues values = new ContentValues();
        values.put("memo_content", editedContent);
        if(editingMemoId != -1) {
            dataControl.getDatabase().update("memos", values, "_id = ?", new String[] { String.valueOf(editingMemoId) } );
        }

        dataControl.getMemoList().get(selectedPosition).setMemoText(editedContent);
        recyclerView.getAdapter().notifyItemChanged(selectedPosition);

        dataControl.notifyObservers(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reached through dataControl's notifyObservers: true reloads with loadAllASC, false with
        // loadAll, and either way every row is then redrawn.
        MemoDataControl dataControl = (MemoDataControl) o;
        if((boolean) arg) {
            dataControl.loadAllASC();
        } else {
            dataControl.loadAll();
        }

        recyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS and closes whichever dialog is open.
     */
    public class HomeButtonReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(alertDialog != null) {
                // An IllegalStateException from dismiss is printed and the field is still cleared,
                // so hasOpenDialog does not stay stuck at true.
                try {
                    alertDialog.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                alertDialog = null;
            }

            if(memoDialog != null) {
                try {
                    memoDialog.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                memoDialog = null;
            }
        }
    }
}
