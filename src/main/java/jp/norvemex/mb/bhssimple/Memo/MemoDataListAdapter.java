/*
 * Binds a list of MemoItem texts to RecyclerView rows, inflating the row layout given to the
 * constructor and coloring each row's text with the given color resource. Taps on a row, or on its
 * text view, go to the OnRecyclerListener with the row's current adapter position.
 */
package jp.norvemex.mb.bhssimple.Memo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.norvemex.mb.bhssimple.R;

/**
 * おなじみのRecyclerViewアダプター
 */

public class MemoDataListAdapter extends RecyclerView.Adapter<MemoDataListAdapter.ItemViewHolder> {

    // リサイクラービューやアダプターに対し「クリック」に反応するインターフェース
    public interface OnRecyclerListener{
        /**
         * position is the row's adapter position at the time of the tap.
         */
        void onRecyclerClicked(View view, int position);
    }

    public Context context;
    /**
     * Held by reference, so changes its owner makes to the same list show up once the adapter is
     * notified.
     */
    public List<MemoItem> memoItems;
    public int layoutResId;
    public int textColorResId;

    public OnRecyclerListener listener;

    // コンストラクタ
    public MemoDataListAdapter(Context context, List<MemoItem> memoItems, OnRecyclerListener listener, int layoutResId, int textColorResId) {
        this.context = context;
        this.memoItems = memoItems;
        this.layoutResId = layoutResId;
        this.listener = listener;
        this.textColorResId = textColorResId;
    }

    /// リスト要素数の取得
    @Override
    public int getItemCount() {return memoItems.size();}


    // 通知が来た時に項目をバインドする先はこのクラス
    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int position) {
        if (memoItems != null) {
            // A position beyond the list or a null item skips the text update, so a recycled
            // holder keeps whatever text and color it last showed.
            if ((memoItems.size() > position) && (memoItems.get(position) != null)) {
                itemViewHolder.mTextView.setText(memoItems.get(position).getMemoText());
                itemViewHolder.mTextView.setTextColor(ContextCompat.getColor(context, textColorResId));
            }
        }
        // それぞれの要素がタッチされた際のアクション
        // A tap reports the row's position at the time of the tap, which a drag may have changed
        // since this bind.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            /**
             * リストがクリックされた時の関数
             * @param view クリックされたリスト
             */
            @Override
            public void onClick(View view) {
                //ここでクリックイベント発生
                listener.onRecyclerClicked(view,itemViewHolder.getAdapterPosition());
            }

        });

        // The text view gets its own listener reporting the same position as the row, so a tap
        // landing on the text also reaches the listener.
        itemViewHolder.mTextView.setOnClickListener(new View.OnClickListener() {

            /**
             * リストがクリックされた時の関数
             * @param view クリックされたリスト
             */
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position
                // is not known, such as after it was removed, and that -1 is passed on unchanged.
                listener.onRecyclerClicked(view,itemViewHolder.getAdapterPosition());
            }

        });
    }

    // 新しくセルViewを作成する必要があるときに呼ばれるイベント
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // リソースのレイアウトを参照する時は、LayoutInflaterが必要
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutResId, parent, false);
        return new ItemViewHolder(view);
    }

    // ViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // The layout given as layoutResId must contain R.id.memo_text; otherwise mTextView is
            // null and onBindViewHolder fails on setText.
            mTextView = itemView.findViewById(R.id.memo_text);
        }
    }


}
