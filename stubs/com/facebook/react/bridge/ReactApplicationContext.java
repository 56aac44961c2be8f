// Stand-in for React Native's ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final List<BaseActivityEventListener> listeners = new ArrayList<>();
  private final List<NativeModule> modules = new ArrayList<>();
  private Activity currentActivity;

  public ReactApplicationContext(Context base) { super(base); }

  /**
   * A listener added twice is called twice here, while React Native keeps a set and so calls it
   * once.
   */
  public void addActivityEventListener(BaseActivityEventListener listener) { listeners.add(listener); }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (BaseActivityEventListener listener : listeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public Activity getCurrentActivity() { return currentActivity; }

  public void setCurrentActivity(Activity activity) { currentActivity = activity; }

  public List<NativeModule> getNativeModules() { return modules; }
}
