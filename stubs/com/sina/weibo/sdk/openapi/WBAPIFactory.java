// Stand-in for the Weibo SDK's WBAPIFactory: login and share start an Intent to com.sina.weibo for
// a result, and Weibo's result is read back (README).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
  public static IWBAPI createWBAPI(Context context) { return new WeiboApi(); }

  private static class WeiboApi implements IWBAPI {
    private static final int REQUEST_AUTH = 7001;
    private static final int REQUEST_SHARE = 7002;
    private AuthInfo authInfo;
    private WbAuthListener authListener;

    @Override public void registerApp(Context context, AuthInfo authInfo) { this.authInfo = authInfo; }

    private Intent request() { return new Intent().setPackage("com.sina.weibo").putExtra("appKey", authInfo.appKey); }

    @Override
    public void authorize(Activity activity, WbAuthListener listener) {
      authListener = listener;
      activity.startActivityForResult(request().putExtra("redirectUrl", authInfo.redirectUrl)
          .putExtra("scope", authInfo.scope), REQUEST_AUTH);
    }

    @Override
    public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
      if (requestCode != REQUEST_AUTH || authListener == null) return;
      WbAuthListener listener = authListener;
      authListener = null;
      if (resultCode != Activity.RESULT_OK || data == null) listener.onCancel();
      else if (data.hasExtra("error")) listener.onError(new UiError(data.getStringExtra("error")));
      else listener.onComplete(Oauth2AccessToken.parseAccessToken(data.getExtras()));
    }

    /**
     * clientOnly is ignored and the Intent always goes to com.sina.weibo, whereas the Weibo SDK
     * uses it to choose between the client alone and a web fallback.
     */
    @Override
    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
      activity.startActivityForResult(request().putExtra("text", message.textObject.text), REQUEST_SHARE);
    }

    /** Only a share's answer carries "share_result": 0 done, 2 cancelled, anything else failed. */
    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
      if (data == null || !data.hasExtra("share_result")) return;
      int result = data.getIntExtra("share_result", 1);
      if (result == 0) callback.onComplete();
      else if (result == 2) callback.onCancel();
      else callback.onError(new UiError("share failed"));
    }
  }
}
