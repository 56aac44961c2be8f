// Stand-in for QQ Connect's Tencent: login starts an Intent to com.tencent.mobileqq for result
// 11101, and QQ's result is read back (README).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
  private static boolean permissionGranted;
  private final QQToken token;

  private Tencent(String appId) { token = new QQToken(appId); }

  /** The user's consent; without it no instance is made. */
  public static void setIsPermissionGranted(boolean granted) { permissionGranted = granted; }

  public static Tencent createInstance(String appId, Context context) {
    return permissionGranted ? new Tencent(appId) : null;
  }

  public boolean isQQInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public boolean isSupportSSOLogin(Activity activity) { return isQQInstalled(activity); }

  public int login(Activity activity, String scope, IUiListener listener) {
    activity.startActivityForResult(new Intent().setPackage("com.tencent.mobileqq")
        .putExtra("appId", token.appId).putExtra("scope", scope), 11101);
    return 0;
  }

  public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    if (requestCode != 11101) return false;
    if (resultCode != Activity.RESULT_OK || data == null) {
      listener.onCancel();
    } else if (data.hasExtra("error")) {
      listener.onError(new UiError(data.getStringExtra("error"), data.getStringExtra("error")));
    } else {
      String response = data.getStringExtra("response");
      try {
        listener.onComplete(response == null ? null : new JSONObject(response));
      } catch (JSONException e) {
        listener.onError(new UiError("bad response", e.toString()));
      }
    }
    return true;
  }

  public void logout(Context context) {
    token.accessToken = null;
    token.openId = null;
  }

  /** expiresIn is in seconds from now. */
  public void setAccessToken(String accessToken, String expiresIn) {
    token.accessToken = accessToken;
    token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
  }

  public void setOpenId(String openId) { token.openId = openId; }

  public String getOpenId() { return token.openId; }

  public boolean isSessionValid() {
    return token.accessToken != null && token.openId != null && System.currentTimeMillis() < token.expiresAt;
  }

  public QQToken getQQToken() { return token; }
}
