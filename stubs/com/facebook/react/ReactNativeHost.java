// Stand-in for React Native's ReactNativeHost: makes the React context and the packages' modules.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) { this.application = application; }

  protected abstract List<ReactPackage> getPackages();

  /**
   * The context is built here on first call; React Native makes it through ReactInstanceManager.
   */
  public ReactApplicationContext getReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        reactContext.getNativeModules().addAll(reactPackage.createNativeModules(reactContext));
      }
    }
    return reactContext;
  }
}
