package jp.norvemex.mb.bhssimple;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Settings list offered by the menu while the settings restriction is on. Each entry starts one
 * Settings screen in this app's task, which the settings limit tasks let through.
 */
public class SimpleSettingListActivity extends ListActivity {

    /** Settings actions, in the order of the list. */
    private static final String[] ACTIONS = {
            Settings.ACTION_WIFI_SETTINGS,
            Settings.ACTION_BLUETOOTH_SETTINGS,
            Settings.ACTION_SOUND_SETTINGS,
            Settings.ACTION_DISPLAY_SETTINGS,
            Settings.ACTION_DATE_SETTINGS
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = {
                getString(R.string.simple_setting_wifi),
                getString(R.string.simple_setting_bluetooth),
                getString(R.string.simple_setting_sound),
                getString(R.string.simple_setting_display),
                getString(R.string.simple_setting_date_time)
        };
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // No NEW_TASK flag: the screen joins this app's task, so its base activity is this app's.
        Intent intent = new Intent(ACTIONS[position]);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e("BHSSimple", "an application missing.");
            Toast.makeText(this, R.string.menu_simple_setting_toast_launch_failed, Toast.LENGTH_LONG).show();
        }
    }
}
