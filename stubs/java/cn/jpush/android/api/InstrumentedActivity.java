// Stand-in for the JPush SDK's InstrumentedActivity: a plain Activity (the SDK's adds push statistics only).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
