// Stand-in for Umeng's MobclickAgent: it only logs what it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
  public static void onEventObject(Context context, String eventId, Map<String, Object> map) { Log.i("Umeng", "event " + eventId + " " + map); }

  public static void onKillProcess(Context context) { Log.i("Umeng", "data saved before the process is killed"); }
}
