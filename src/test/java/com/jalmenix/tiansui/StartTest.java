/*
 * Checks what launching MainActivity leaves behind: a showing splash dialog, exactly the modules
 * WeiboTs then Wxpay, the main component name that the ReactActivity stub logs, and Umeng's
 * pre-initialisation line as its first log.
 */
package com.jalmenix.tiansui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {
  @Test
  public void startShowsSplashRegistersModulesAndStartsMainComponent() {
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    List<String> names = new ArrayList<>();
    for (NativeModule module : reactContext.getNativeModules()) {
      names.add(module.getName());
    }
    assertEquals(List.of("WeiboTs", "Wxpay"), names);
    // get(0) checks only the first entry under each tag.
    assertEquals("Running \"道策\"", ShadowLog.getLogsForTag("ReactNative").get(0).msg);
    assertEquals("preInit YOUR_UMENG_APP_KEY 精简版", ShadowLog.getLogsForTag("Umeng").get(0).msg);
  }
}
