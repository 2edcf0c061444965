/*
 * Empty Activity with no lifecycle overrides and an explicit no-argument constructor.
 */
package jp.norvemex.mb.bhssimple;

import android.app.Activity;

public class DummyActivity extends Activity {
    public DummyActivity() {
    }
}
