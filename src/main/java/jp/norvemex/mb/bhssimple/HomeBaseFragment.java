package jp.norvemex.mb.bhssimple;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * 表示するFragmentの基底クラス
 */
public class HomeBaseFragment extends Fragment {
	
    /**
     * アプリショートカット通知
     * @param appData App data from the shortcut
     * @param dispType DISPOSE_TYPE enum value
     */
	public void notifyNewAppShortcutSetup(AppInfo appData, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE dispType){
	}

	/**
	 * 親画面からの時計更新60秒イベント通知
	 * onPauseの場合もあるので注意すること
	 */
	public void notifyTimeTick() {
	}

	/**
	 * 端末にアプリケーション更新が有ることを通知する
	 */
	public void notifyUpdateApplication(){}

	/**
	 * ページ選択通知
	 */
	public void notifyPageSelected(){}

	/**
	 * キーイベント受取
	 *
	 * @param  keyCode KeyEvent.KEYCODE_*
	 * @param  event KeyEvent
	 * @return boolean true=イベント消化
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// By default the key is not consumed, so the caller's own handling goes on. A subclass
		// returns true to stop it.
		return false;
	}
}
