// Stand-in for Umeng's UMConfigure: it only logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
  public static final int DEVICE_TYPE_PHONE = 1;

  public static void preInit(Context context, String appkey, String channel) { Log.i("Umeng", "preInit " + appkey + " " + channel); }

  public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    Log.i("Umeng", "init " + appkey + " " + channel + " " + deviceType);
  }
}
