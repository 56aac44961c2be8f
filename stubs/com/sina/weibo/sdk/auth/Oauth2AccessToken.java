// Stand-in for the Weibo SDK's Oauth2AccessToken.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
  private final Bundle values;

  private Oauth2AccessToken(Bundle values) { this.values = values; }

  public static Oauth2AccessToken parseAccessToken(Bundle bundle) { return new Oauth2AccessToken(bundle); }

  public String getAccessToken() { return values.getString("access_token"); }

  public String getScreenName() { return values.getString("screen_name"); }

  public String getUid() { return values.getString("uid"); }
}
