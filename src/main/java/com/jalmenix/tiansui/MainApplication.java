/*
 * Gives React Native its application host, whose one package, written as a lambda, makes a
 * WeiboTsModule and a WxpayModule on the React context the host passes in.
 */
package com.jalmenix.tiansui;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.jalmenix.tiansui.wb.WeiboTsModule;
import com.jalmenix.tiansui.wxapi.WxpayModule;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // List order is module order: StartTest expects WeiboTs before Wxpay.
      return Arrays.<ReactPackage>asList(reactContext ->
          Arrays.<NativeModule>asList(new WeiboTsModule(reactContext), new WxpayModule(reactContext)));
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
