/*
 * Hosts the React Native screen. It shows a splash screen before the React activity starts and
 * pre-initialises Umeng analytics, whose full init comes later from WeiboTsModule.initUMSDK. It
 * also passes activity results to the Weibo API instance held statically by WeiboTsModule.
 */
package com.jalmenix.tiansui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalmenix.tiansui.wb.WeiboTsModule;
import com.facebook.react.ReactActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import javax.annotation.Nullable;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
  static final String TAG = "MainActivity";
  @Override
  public void onCreate(Bundle savedInstanceState) {
      SplashScreen.show(this);
      // Passing null instead of savedInstanceState makes the activity start fresh rather than
      // restore saved state.
      super.onCreate(null);

      UMConfigure.preInit(this, WeiboTsModule.UMKey, "精简版");

  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // iwbapi stays null until JavaScript calls initSDK, so results arriving before then skip the
    // Weibo callback.
    if(WeiboTsModule.iwbapi != null)
      WeiboTsModule.iwbapi.authorizeCallback(this, requestCode, resultCode, data);

  }

  public static void onKillProcess(Context context){
    MobclickAgent.onKillProcess(context);
  }


  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "道策";
  }


}
