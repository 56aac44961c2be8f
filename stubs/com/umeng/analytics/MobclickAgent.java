// Stand-in for Umeng's MobclickAgent. Umeng's analytics service is not here: this logs what it is
// given, and nothing leaves the app.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
  public static void onEventObject(Context context, String eventId, Map<String, Object> map) { Log.i("Umeng", "event " + eventId + " " + map); }

  public static void onKillProcess(Context context) { Log.i("Umeng", "data saved before the process is killed"); }
}
