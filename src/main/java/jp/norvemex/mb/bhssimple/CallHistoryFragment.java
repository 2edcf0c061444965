/*
 * Abstract base for the call-history list screens: onCreateView reads the home theme from
 * PrefHomeSettings, inflates that theme's screen layout and sets every color, icon and row-layout
 * resource ID field to the matching variant. It then puts the subclass's getTitle() string into
 * the title view and links the list to its empty-state text view. The public fields hold only
 * resource IDs, so code that reads them after onCreateView gets the current theme's variant.
 * Before onCreateView they hold the type-1 "_b" values from their initializers.
 */
package jp.norvemex.mb.bhssimple;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 通話履歴表示フラグメントの基底クラス
 * 全通話履歴表示・発信通話履歴・着信通話履歴表示の基底クラス
 *
 */
abstract public class CallHistoryFragment extends HomeBaseFragment {

    /**
     * フラグメントのコンテキスト
     */
    public Context mContext;

    /**
     * フラグメントのリソース
     */
    public Resources mResources;

    /**
     * 履歴リスト色
     */
    public int mListTextColor = R.color.call_history_list_text_b;

    /**
     * 履歴リスト色(不在着信)
     */
    public int mListTextMissedColor = R.color.call_history_list_text_missed_b;

    /**
     * 種別アイコンリソースID（発信用）
     */
    public int mTypeOutgoingId = R.drawable.bg_call_history_type_outgoing_b;

    /**
     * 種別アイコンリソースID（着信用）
     */
    public int mTypeIncomingId = R.drawable.bg_call_history_type_incoming_b;

    /**
     * 種別アイコンリソースID（不在着信用）
     */
    public int mTypeMissedId = R.drawable.bg_call_history_type_missed_b;

    /**
     * 連絡先写真ボタンアイコンリソースID
     */
    public int mLeftBtnPhotoId = R.drawable.btn_call_history_photo_b;

    /**
     * 連絡先写真なしボタンアイコンリソースID
     */
    public int mLeftBtnNoPhotoId = R.drawable.btn_call_history_nophoto_b;

    /**
     * 連絡先追加ボタンアイコンリソースID
     */
    public int mLeftBtnAddId = R.drawable.btn_call_history_add_b;

    /**
     * レイアウト
     */
    public int mLayoutPrimary = R.layout.call_history_primary_b;
    /**
     * Row layout IDs for the detail rows, reassigned per theme in onCreateView together with
     * mLayoutPrimary.
     */
    public int mLayoutDetail = R.layout.call_history_detail_primary_b;
    public int mLayoutDetailBlock = R.layout.call_history_detail_block_b;

    /**
     * 履歴リストビュー
     */
    public ListView mCallLogListView;

    /**
     * 本体
     */
    public View mMyView;

    /**
     * EMPTY
     */
    public TextView mEmptyView;

    /**
     * onCreateView
     *
     * @param  inflater LayoutInflater
     * @param  container ViewGroup
     * @param  savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is kept rather than the activity, so mContext and mResources do
        // not hold the activity; both are set again on each view creation.
        mContext = getActivity().getApplicationContext();
        mResources = mContext.getResources();

        // The theme is read again on every onCreateView, so a changed theme appears only when the
        // view is rebuilt, not on a plain resume.
        int homeTheme = new PrefHomeSettings(mContext).getHomeTheme();
        switch (homeTheme) {
            // default comes first and has no break, so an unknown value logs and then falls
            // through into the type-1 branch; e.g. theme 4 logs "Unknown Theme: 4" and then
            // inflates fragment_call_history_b, which ensures mMyView is non-null after the
            // switch.
            default:
                Log.e("BHSSimple", "Unknown Theme: " + homeTheme);
                // 不明なテーマはType 1として扱う
            case Const.COMMON_DEF_HOME_THEME_TYPE_1:
                // attachToRoot is false because the fragment manager adds the returned view to
                // container itself.
                mMyView = inflater.inflate(R.layout.fragment_call_history_b, container, false);
                // These values equal the field initializers; setting them again matters when an
                // earlier view of this fragment used another theme.
                mListTextColor = R.color.call_history_list_text_b;
                mListTextMissedColor = R.color.call_history_list_text_missed_b;
                mTypeOutgoingId = R.drawable.bg_call_history_type_outgoing_b;
                mTypeIncomingId = R.drawable.bg_call_history_type_incoming_b;
                mTypeMissedId = R.drawable.bg_call_history_type_missed_b;
                mLeftBtnPhotoId = R.drawable.btn_call_history_photo_b;
                mLeftBtnNoPhotoId = R.drawable.btn_call_history_nophoto_b;
                mLeftBtnAddId = R.drawable.btn_call_history_add_b;
                mLayoutPrimary = R.layout.call_history_primary_b;
                mLayoutDetail = R.layout.call_history_detail_primary_b;
                mLayoutDetailBlock = R.layout.call_history_detail_block_b;
                break;
            case Const.COMMON_DEF_HOME_THEME_TYPE_2:
                mMyView = inflater.inflate(R.layout.fragment_call_history_g, container, false);
                mListTextColor = R.color.call_history_list_text_g;
                mListTextMissedColor = R.color.call_history_list_text_missed_g;
                mTypeOutgoingId = R.drawable.bg_call_history_type_outgoing_g;
                mTypeIncomingId = R.drawable.bg_call_history_type_incoming_g;
                mTypeMissedId = R.drawable.bg_call_history_type_missed_g;
                mLeftBtnPhotoId = R.drawable.btn_call_history_photo_g;
                mLeftBtnNoPhotoId = R.drawable.btn_call_history_nophoto_g;
                mLeftBtnAddId = R.drawable.btn_call_history_add_g;
                mLayoutPrimary = R.layout.call_history_primary_g;
                mLayoutDetail = R.layout.call_history_detail_primary_g;
                mLayoutDetailBlock = R.layout.call_history_detail_block_g;
                break;
            case Const.COMMON_DEF_HOME_THEME_TYPE_3:
                mMyView = inflater.inflate(R.layout.fragment_call_history_w, container, false);
                mListTextColor = R.color.call_history_list_text_w;
                mListTextMissedColor = R.color.call_history_list_text_missed_w;
                mTypeOutgoingId = R.drawable.bg_call_history_type_outgoing_w;
                mTypeIncomingId = R.drawable.bg_call_history_type_incoming_w;
                mTypeMissedId = R.drawable.bg_call_history_type_missed_w;
                mLeftBtnPhotoId = R.drawable.btn_call_history_photo_w;
                mLeftBtnNoPhotoId = R.drawable.btn_call_history_nophoto_w;
                mLeftBtnAddId = R.drawable.btn_call_history_add_w;
                mLayoutPrimary = R.layout.call_history_primary_w;
                mLayoutDetail = R.layout.call_history_detail_primary_w;
                mLayoutDetailBlock = R.layout.call_history_detail_block_w;
                break;
        }

        // タイトル設定
        ((TextView) mMyView.findViewById(R.id.call_history_title)).setText(getTitle());

        // 通話履歴リストビュー
        mCallLogListView = (ListView) mMyView.findViewById(R.id.call_history_list);
        // リストが空の場合のViewを登録する
        mEmptyView = (TextView) mMyView.findViewById(R.id.call_history_text_empty);
        // The ListView then shows mEmptyView in place of the list whenever its adapter is empty or
        // unset; no adapter is set in this method.
        mCallLogListView.setEmptyView(mEmptyView);

        return mMyView;
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        // Overrides must still call super, because Android checks that Fragment.onPause was
        // reached.
        super.onPause();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // Overrides must still call super, because Android checks that Fragment.onResume was
        // reached.
        super.onResume();
    }

    /**
     * タイトルの文字列リソースIDを取得する
     */
    abstract public int getTitle();
}
