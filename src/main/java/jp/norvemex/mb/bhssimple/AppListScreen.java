/*
 * Builds and drives the all-apps grid: the constructor inflates the screen layout and calls
 * loadAppList, which turns the activities cached in AppList into AppItem entries sorted by label
 * and binds them through AppListAdapter. Taps and long presses on a cell either go to HomeActivity
 * or launch the app. The path taken depends on startType at the moment of the touch, so
 * setAppListScreenStartType takes effect without a reload. notifyUpdateApplicationState rebuilds
 * the items, adapter and listeners from the current cache.
 */
package jp.norvemex.mb.bhssimple;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.norvemex.mb.bhssimple.compat.LauncherActivityInfoCompat;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;

/**
 * AppListScreenは「全アプリ画面」を管理するクラスです。
 */
public class AppListScreen {
    /**
     * 全アプリ画面のView情報を保持するViewオブジェクトです。
     */
    public View view;
    /**
     * コンテキスト情報を保持する変数です。
     */
    public Context context;
    /**
     * 全アプリ画面に表示されるアイコン部分のView情報を保持するAdapterオブジェクトです。
     */
    public AppListAdapter adapter = null;
    /**
     * HomeActivityオブジェクト情報を保持する変数です。
     */
    public HomeActivity homeActivity;
    /**
     * HOME設定情報を保持するPrefHomeSettingsオブジェクトです。
     */
    public PrefHomeSettings prefHomeSettings;
    /**
     * 全アプリ画面に表示させるアプリリストの情報を保持するAppItemオブジェクトのリストです。
     */
    public List<AppItem> appItems = null;
    /**
     * 全アプリ画面を開く起動元を保持する、COMMON_APPLIST_SCREEN_START_TYPEオブジェクトです。
     */
    public Const.COMMON_APPLIST_SCREEN_START_TYPE startType = Const.COMMON_APPLIST_SCREEN_START_TYPE.NORMAL;

    /**
     * アプリケーション情報を保持するAppListオブジェクトです。
     */
    public AppList appList;

    /**
     * Leaves context, view and appList null, so loadAppList and the adapter can be used only after
     * those fields are set by hand.
     */
    public AppListScreen() {
    }

    /**
     * 「全アプリ画面」を管理するクラスのコンストラクタです。
     * @param context Contextオブジェクト。
     * @param homeActivity HomeActicityクラス。
     */
    public AppListScreen(Context context, HomeActivity homeActivity) {
        this.context = context;

        this.homeActivity = homeActivity;

        //PrefHomeSettingsオブジェクトの取得
        this.prefHomeSettings = new PrefHomeSettings(this.context);

        // The shared AppList is only read here, and this class never refreshes it, so the grid
        // shows whatever the last updateAppList call left in the cache.
        this.appList = AppList.getInstance(this.context);

        //全アプリ画面のViewを作成
        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root and attachToRoot false returns the layout unattached, so the
        // caller of getAppListScreenView decides where it is placed.
        this.view = layoutInflater.inflate(R.layout.activity_app_list,null,false);

        //アプリアイコン一覧取得処理の実行
        this.loadAppList();
    }

    /**
     * アプリアイコン一覧取得を表すメソッドです。
     */
    public final void loadAppList() {
        //アプリリストを初期化
        this.appItems = new ArrayList<AppItem>();

        //GridViewオブジェクトを取得
        GridView gridView = (GridView) this.view.findViewById(R.id.gridView_app_list);

        //アダプターを生成し、GridViewにセット
        this.adapter = new AppListAdapter();
        // The adapter is bound while appItems is still empty; the notifyDataSetChanged call at the
        // end of this method is what makes the filled list appear.
        gridView.setAdapter(adapter);

        //アイテムタッチ時に呼び出されるリスナーの設定
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //タッチされたアプリアイコンのアイコン、アプリ名を取得
                GridView grid = (GridView)parent;
                // The item comes from the adapter, so it is the AppItem at this index of the
                // sorted appItems list.
                AppItem appItem = (AppItem)grid.getItemAtPosition(position);

                // In shortcut-picking mode a tap adds the app rather than opening it, handing it
                // over with TAKE_HOME and then closing this screen.
                if(getStartType() == Const.COMMON_APPLIST_SCREEN_START_TYPE.NEW_APP_SHORTCUT) {
                    //NEW_APP_SHORTCUTの時、タッチされたアプリアイコンを処理
                    getHomeActivity().disposeAppShortcut(appItem.appInfo, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE.TAKE_HOME);
                    getHomeActivity().showAppListScreen(false, null);
                } else {
                    //起動処理
                    LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(getContext());
                    // The activity is checked first, so a disabled or removed app shows a toast
                    // instead of a launch being attempted for that component and user.
                    if (launcherApps.isActivityEnabled(appItem.appInfo.mComponentName, appItem.appInfo.mUserHandle)) {
                        launcherApps.startMainActivity(appItem.appInfo.mComponentName, appItem.appInfo.mUserHandle, null, null);
                    } else {
                        //起動不可なアプリのタッチ処理が行われた場合のエラーメッセージの表示
                        Toast.makeText(getContext(),R.string.menu_simple_setting_toast_launch_failed,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // アイテムロングタッチ時に呼び出されるリスナーの設定
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                //ロングタッチされたアイコン部分のView情報を取得
                GridView grid = (GridView) adapterView;
                //ロングタッチされたアプリアイコンの情報を取得
                final AppItem appItem = (AppItem)grid.getItemAtPosition(position);

                if (getStartType() == Const.COMMON_APPLIST_SCREEN_START_TYPE.NEW_APP_SHORTCUT) {
                    //NEW_APP_SHORTCUTの時、タッチされたアプリアイコンをロングタッチ時の処理の実行
                    getHomeActivity().disposeAppShortcut(appItem.appInfo, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE.TAKE_HOME);
                    getHomeActivity().showAppListScreen(false, null);
                } else {
                    //NEW_APP_SHORTCUTでない時の処理の場合 (ホームレイアウト種別が3のときのみ)
                    if (getPrefHomeSettings().getHomeLayoutType() == Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
                        //ロングタッチされたアイコンに対してドラッグドロップの開始処理を実施
                        view.startDrag(ClipData.newPlainText("text", String.valueOf(2)),new View.DragShadowBuilder(view),null,0);
                        //ドロップ先の画面へアプリアイコンの処理を渡す
                        getHomeActivity().disposeAppShortcut(appItem.appInfo, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE.TAKE_APPLIST);
                        //アプリリスト画面を閉じる
                        getHomeActivity().showAppListScreen(false, null);
                    }
                }
                // Returning true consumes the long press, so the grid does not also deliver a
                // click for the same touch, whichever branch ran above.
                return true;
            }

        });

        //アプリ情報を取得してappItems内に格納
        List<LauncherActivityInfoCompat> list = this.appList.getAppList();
        // Each cached activity becomes one AppItem carrying its label, badged icon, component name
        // and user; an empty cache gives an empty grid.
        for (LauncherActivityInfoCompat compatInfo : list) {
            AppInfo appInfo = new AppInfo(
                    compatInfo.getLabel(),
                    compatInfo.getBadgedIcon(0),
                    compatInfo.getComponentName(),
                    compatInfo.getUser()
            );
            this.appItems.add(new AppItem(appInfo));
        }

        //appItems内の内容をラベルでソート
        Collections.sort(this.appItems, new LabelComparator());

        this.adapter.notifyDataSetChanged();
    }

    /**
     * アイコン一覧のFragment情報を保持するviewオブジェクトを返すメソッドです。
     * @return アイコン一覧のFragmentを示すviewオブジェクト。
     */
    public View getAppListScreenView() {
        return this.view;
    }

    /**
     * アイコン一覧(gridViewオブジェクト)情報を保持するViewオブジェクトを更新します。
     */
    public void notifyUpdateApplicationState() {
        //アイコン一覧の情報を再取得
        this.loadAppList();
    }

    /**
     * アプリリストを開く起動元の種類を保持(COMMON_APPLIST_SCREEN_START_TYPE)します。
     * @param startType アプリリストを開く起動元の種類。
     */
    public void setAppListScreenStartType(Const.COMMON_APPLIST_SCREEN_START_TYPE startType) {
        // The value is read on every touch, so the change applies to the current grid without a
        // reload and stays in force until it is set again.
        this.startType = startType;
    }

    /**
     * アイコン一覧を保持するアダプタークラスです。
     */
    public class AppListAdapter extends BaseAdapter {

        /**
         * This field is initialized when the adapter is constructed, so the enclosing screen's
         * context must already be set by then.
         */
        public LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Reads the enclosing screen's appItems on each call, so the count follows the list that
         * loadAppList last built.
         */
        @Override
        public int getCount() {
            //saveしたアイテム数を返す
            return getAppItems().size();
        }

        @Override
        public Object getItem(int position) {
            //指定された位置に対応するアイテムを返す
            return getAppItems().get(position);
        }

        /**
         * Positions serve as IDs, so after a reload that reorders or changes the list, the same ID
         * can name a different app.
         */
        @Override
        public long getItemId(int position) {
            //指定された位置に対応するアイテムを一意に識別するIDを返す
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //対象のビュー情報
            View targetView = null;

            //対象のアイテムを取得
            ViewHolder viewHolder = null;
            // Recycled cells reuse the ViewHolder kept in their tag, so findViewById runs only
            // when a cell is first inflated.
            if(convertView == null) {
                // Inflating against the parent with attachToRoot false keeps the grid's layout
                // params and leaves it to GridView to attach the cell.
                targetView = this.inflater.inflate(R.layout.gridview_item_app_list,parent,false);
                viewHolder = new ViewHolder(targetView);
                targetView.setTag(viewHolder);
            } else {
                targetView = convertView;
                viewHolder = (ViewHolder) targetView.getTag();
            }

            //オブジェクトから表示に必要な情報を取得
            AppItem appItem = (AppItem)getItem(position);

            //表示を設定
            viewHolder.setIcon(appItem.appInfo.mIcon);
            // Icon and label are set on every bind, because a recycled cell still shows the app it
            // displayed before.
            viewHolder.setLabel(appItem.appInfo.mLabel);

            //対象のアイテムを返す
            return targetView;
        }

        /**
         * GridViewのアイコン情報の保持部分のviewオブジェクトを保持するクラスです。
         */
        public class ViewHolder {
            /**
             * アイコンを表示するImageView
             */
            public ImageView icon;
            /**
             * アプリ名の情報
             */
            public TextView label;

            /**
             * GridViewのアイコン情報の保持部分のviewオブジェクトを保持するクラスのコンストラクタ
             * GridViewのアイコン情報の保持部分のViewオブジェクトより、各表示情報のViewオブジェクトを設定します。
             * @param view GridViewのアイコン情報の保持部分のViewオブジェクト。
             */
            public ViewHolder(View view) {
                //ImageViewオブジェクトの取得
                this.icon = (ImageView) view.findViewById(R.id.imageView_appicon_app_list);
                //アプリ名を表示するTextViewオブジェクトの取得
                this.label = (TextView) view.findViewById(R.id.textView_appname_app_list);
            }

            /**
             * アプリ名のセットを表すメソッドです。
             * @param charSequence アプリ名の情報。
             */
            public void setLabel(CharSequence charSequence) {
                this.label.setText(charSequence);
            }

            /**
             * アイコンのセットを表すメソッドです。
             * @param drawable Drawableオブジェクト。
             */
            public void setIcon(Drawable drawable) {
                this.icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * GridViewに設定するアイコン、アプリ名情報を保持するクラスです。
     */
    public class AppItem {
        /**
         * アプリ情報
         */
        public AppInfo appInfo;

        /**
         * GridViewに設定するアイコン、アプリ名情報を保持するクラスのコンストラクタです。
         * @param appInfo アプリ情報。
         */
        public AppItem(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    /**
     * アイコン情報をアプリ名の文字列順にソートさせるクラスです。
     */
    public class LabelComparator implements Comparator<AppItem> {
        //ソート用文字比較クラス
        @Override
        public int compare(AppItem appItem1, AppItem appItem2) {
            int result = 0;
            // A null item on either side compares as equal to anything.
            if (appItem1 == null || appItem2 == null) {
                return result;
            }

            //ラベル名を文字列順で比較
            result = appItem1.appInfo.mLabel.toString().compareTo(appItem2.appInfo.mLabel.toString());
            // String.compareTo orders by UTF-16 code units and is case-sensitive: "Zoom" sorts
            // before "apple" because 'Z' is 90 and 'a' is 97. Equal labels keep their cached
            // order, since Collections.sort is stable.
            return result;
        }
    }

    /**
     * The anonymous listeners and inner adapter classes use these accessors to read the screen's
     * fields at the moment they run.
     */
    private Context getContext() {
        return this.context;
    }

    private HomeActivity getHomeActivity() {
        return this.homeActivity;
    }

    private List<AppItem> getAppItems() {
        return this.appItems;
    }

    private PrefHomeSettings getPrefHomeSettings() {
        return this.prefHomeSettings;
    }

    private Const.COMMON_APPLIST_SCREEN_START_TYPE getStartType() {
        return this.startType;
    }
}
