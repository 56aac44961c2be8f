/*
 * Sets up every Robolectric test the same way: before each test it clears WeiboTsModule's static
 * IWBAPI, builds and starts MainActivity, and takes the React context from the application's host,
 * so module() finds the same instances that activity works with. The helpers put fake packages on
 * the shadow package manager, answer the next request the activity started for a result, and
 * record how a promise was settled.
 */
package com.jalmenix.tiansui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jalmenix.tiansui.wb.WeiboTsModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected MainActivity activity;
  protected ReactApplicationContext reactContext;

  @Before
  public void launch() {
    // The field is static and outlives each test, so it is cleared before the activity is built
    // and no Weibo registration carries over from an earlier test.
    WeiboTsModule.iwbapi = null;
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
  }

  protected <T extends NativeModule> T module(Class<T> type) {
    for (NativeModule module : reactContext.getNativeModules()) {
      if (type.isInstance(module)) return type.cast(module);
    }
    return null;
  }

  protected void install(String packageName, int versionCode) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionCode = versionCode;
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  /** Plays QQ or Weibo: answers the request that the activity started for a result. */
  protected ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, resultCode, data);
    return request;
  }

  /** Plays JavaScript's caller: keeps what the promise was settled with. */
  protected static class Result implements Promise {
    public Object value;
    public String error;
    public boolean settled;

    /**
     * settled turns true on either call, so a test can tell resolve(null) from a promise that was
     * never settled.
     */
    @Override public void resolve(Object value) { this.value = value; settled = true; }

    @Override public void reject(String code, String message) { error = message; settled = true; }
  }
}
