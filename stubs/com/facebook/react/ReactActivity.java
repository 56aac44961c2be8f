// Stand-in for React Native's ReactActivity. No JavaScript runs here, so starting the main
// component only logs its name.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends AppCompatActivity {
  private ReactApplicationContext reactContext;

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    // Set once at creation here; React Native sets the current activity when the host resumes.
    reactContext.setCurrentActivity(this);
    Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    reactContext.onActivityResult(this, requestCode, resultCode, data);
  }
}
