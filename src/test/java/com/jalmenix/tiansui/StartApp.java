/*
 * Prints, rather than asserts, what starting MainActivity produced: the application and activity
 * classes, whether the splash dialog shows, the ReactNative and Umeng log lines, and each
 * registered module's name, all to be read from the output.
 */
package com.jalmenix.tiansui;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The README's start: prints what came up. The plain test run leaves it out. */
public class StartApp extends AppTestBase {
  @Test
  public void start() {
    System.out.println("Started " + activity.getApplication().getClass().getName() + ", " + activity.getClass().getName());
    System.out.println("Splash dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.tag.equals("ReactNative") || item.tag.equals("Umeng")) System.out.println(item.tag + ": " + item.msg);
    }
    for (NativeModule module : reactContext.getNativeModules()) System.out.println("Module: " + module.getName());
  }
}
