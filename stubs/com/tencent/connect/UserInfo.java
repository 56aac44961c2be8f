// Stand-in for QQ Connect's UserInfo: fetches the user's profile JSON over HTTP from QQ's open
// API, whose base address the system property qq.openapi.base sets.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
  private final QQToken token;

  public UserInfo(Context context, QQToken token) { this.token = token; }

  /**
   * Fetches and calls the listener on the caller's thread before returning, unlike QQ Connect's
   * UserInfo, which works asynchronously.
   */
  public void getUserInfo(IUiListener listener) {
    String base = System.getProperty("qq.openapi.base", "https://graph.qq.com");
    try (InputStream in = new URL(base + "/user/get_user_info?access_token=" + encode(token.accessToken)
        + "&oauth_consumer_key=" + encode(token.appId) + "&openid=" + encode(token.openId)).openStream()) {
      listener.onComplete(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
    } catch (IOException | JSONException e) {
      listener.onError(new UiError(e.getMessage(), e.toString()));
    }
  }

  private static String encode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }
}
