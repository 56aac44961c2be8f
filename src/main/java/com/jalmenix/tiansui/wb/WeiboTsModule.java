/*
 * Exposes Weibo, QQ and Umeng SDK calls to JavaScript as promise-returning methods. State lives in
 * static fields: the Weibo API set by initSDK, the Tencent instance set by initQQSDK, and one
 * shared pending promise. So the matching init method must resolve before the calls that use it.
 * QQ login and Weibo sharing finish asynchronously. Their results come back through the
 * activity-result listener registered in the constructor, which settles the shared promise. Weibo
 * authorization instead settles its own promise through the listener passed to authorize. The
 * module can also start the package installer for an APK in Downloads and report analytics events.
 */
package com.jalmenix.tiansui.wb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = WeiboTsModule.NAME)
public class WeiboTsModule extends ReactContextBaseJavaModule {
    /**
     * The annotation and getName both use this value, so JavaScript reaches the module under this
     * one name.
     */
    public static final String NAME = "WeiboTs";
    static final String TAG = "WeiBoTsModule";
    public static final String UMKey = "YOUR_UMENG_APP_KEY";
    /**
     * Null until initSDK runs; it is read here and by MainActivity.onActivityResult.
     */
    public static IWBAPI iwbapi;
    /**
     * Null until initQQSDK runs; qqLogout, isQQInstalled, isSupportSSOLogin and qqAuth dereference
     * it without a check.
     */
    public static Tencent mTencent;
    /**
     * Holds only the most recent qqAuth or wbShare promise; a second call before the first settles
     * replaces it, and the callbacks settle whichever is stored.
     */
    public static Promise promise_f;

    public WeiboTsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Login and share screens return through activity results, so this listener is the path by
        // which QQ login and Weibo share results reach promise_f.
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // QQ login request code
                if (requestCode == 11101) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                }
                super.onActivityResult(activity, requestCode, resultCode, data);
                // Called for every result, whatever the request code, once iwbapi exists; each
                // call gets a new ShareCallback, which settles promise_f.
                if(iwbapi != null)
                    iwbapi.doResultIntent(data, new ShareCallback());

            }
        });
    }

    @ReactMethod
    public void initQQSDK(String app_id, Promise promise) {
        Tencent.setIsPermissionGranted(true);
        // requireNonNull throws when no activity is current, so the bridge call fails and the
        // promise never resolves.
        mTencent = Tencent.createInstance(app_id, Objects.requireNonNull(getCurrentActivity()));
        promise.resolve(true);
    }

    @ReactMethod
    public void installApp(String filename, Promise promise) {
        // Uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is set on the intent
        // below.
        Context context = Objects.requireNonNull(getCurrentActivity()).getApplicationContext();
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(publicDir, filename);
        // Names such as "../x.apk" resolve outside Downloads; they, and a missing file, resolve
        // false and start nothing.
        if (!isWithinDirectory(publicDir, apkFile) || !apkFile.exists()) {
            promise.resolve(false);
            return;
        }

        // getUriForFile needs a FileProvider declared under the authority "<package>.provider"
        // whose paths cover Downloads; without one it throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI, which it could not read as a
        // plain file path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        promise.resolve(true);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The appended separator keeps a sibling such as ".../Download2/a.apk" from matching
            // ".../Download", and an empty filename, whose canonical path equals the directory
            // itself, returns false.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            // Paths that cannot be canonicalised count as outside, so installApp resolves false.
            return false;
        }
    }

    @ReactMethod
    public void qqLogout(Promise promise) {
        mTencent.logout(getCurrentActivity());
        promise.resolve(true);
    }

    @ReactMethod
    public void isQQInstalled(Promise promise) {
        promise.resolve(mTencent.isQQInstalled(getCurrentActivity()));
    }

    @ReactMethod
    public void isSupportSSOLogin(Promise promise) {
        promise.resolve(mTencent.isSupportSSOLogin(getCurrentActivity()));
    }

    @ReactMethod
    public void qqAuth(Promise promise) {
        // Stored statically because the result arrives later, through onActivityResult,
        // loginListener, doComplete and the user-info listener in updateUserInfo.
        promise_f = promise;
        // Logging out first clears any cached session, so login always shows authorization again.
        mTencent.logout(getCurrentActivity());
        mTencent.login(getCurrentActivity(), "all", loginListener);
    }

    @ReactMethod
    public void initSDK(String wbkey, String redirectUrl, String scope, Promise promise) {
        AuthInfo authInfo = new AuthInfo(getReactApplicationContext(), wbkey, redirectUrl, scope);
        // The API is built from the application context, so it outlives any single activity;
        // startAuth and wbShare dereference it.
        iwbapi = WBAPIFactory.createWBAPI(getReactApplicationContext());
        iwbapi.registerApp(getReactApplicationContext(), authInfo);
        promise.resolve(true);
    }

    @ReactMethod
    public void initUMSDK(Promise promise) {
        // Completes the pre-init done in MainActivity.onCreate with the same key.
        UMConfigure.init(getReactApplicationContext(), WeiboTsModule.UMKey, "Android", UMConfigure.DEVICE_TYPE_PHONE, "");
        promise.resolve(true);
    }

    @ReactMethod
    public void UMEvent(String event_key, String label, Promise promise) {
        Map<String, Object> map = new HashMap<>();
        map.put("label", label);

        // Each event carries one attribute, "label"; the promise resolves true without waiting for
        // delivery.
        MobclickAgent.onEventObject(getReactApplicationContext(), event_key, map);
        promise.resolve(true);
    }

    @ReactMethod
    public void startAuth(Promise promise) {
        // Settles its own promise rather than promise_f. It never rejects: success resolves a map
        // of token, user_name and uid, while error and cancel resolve a fixed Chinese string, so
        // callers must check the result type.
        iwbapi.authorize(getCurrentActivity(), new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                WritableMap map = Arguments.createMap();

                map.putString("token", oauth2AccessToken.getAccessToken());
                map.putString("user_name", oauth2AccessToken.getScreenName());
                map.putString("uid", oauth2AccessToken.getUid());

                promise.resolve(map);
            }

            @Override
            public void onError(UiError uiError) {
                promise.resolve("微博授权出错");
                Log.e("微博授权出错", uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                promise.resolve("微博授权取消");
            }
        });
    }

    /**
     * 用于获取qq登录的信息
     */
    private static class BaseUiListener extends DefaultUiListener {
        @Override
        public void onComplete(Object response) {
            // These early returns, onError and onCancel only log; none of them settles promise_f,
            // which then stays pending.
            if (null == response) {
                Log.e(TAG, "返回为空 登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as a failed login, like null.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.e(TAG, "返回为空 登录失败");
                return;
            }
            Log.e(TAG, "登录成功");
            doComplete( jsonResponse);
        }

        /**
         * Empty hook that subclasses override; loginListener uses it to store the token and fetch
         * the profile.
         */
        protected void doComplete(JSONObject values) { }

        @Override
        public void onError(com.tencent.tauth.UiError e) { Log.e("onError: ", e.errorDetail); }

        @Override
        public void onCancel() { Log.e(TAG, "onCancel"); }
    }

    /**
     * Instance field, so Tencent.onActivityResultData in the constructor and mTencent.login in
     * qqAuth share one listener.
     */
    public IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // getString throws on a missing key, and the catch below only prints it, so tokens are
            // set only when all three are present and non-empty.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserInfo() {
        // Skips silently when there is no valid session, leaving promise_f unsettled.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new DefaultUiListener() {

                @Override
                public void onComplete(final Object response) {
                    JSONObject jsonObject = (JSONObject)response;
                    WritableMap user_info = Arguments.createMap();
                    try {
                        user_info.putInt("ret", jsonObject.getInt("ret"));
                        user_info.putString("nickname", jsonObject.getString("nickname"));
                        user_info.putString("gender", jsonObject.getString("gender"));
                        user_info.putInt("gender_type", jsonObject.getInt("gender_type"));
                        user_info.putString("province", jsonObject.getString("province"));
                        user_info.putString("city", jsonObject.getString("city"));
                        user_info.putString("year", jsonObject.getString("year"));
                        user_info.putString("constellation", jsonObject.getString("constellation"));
                        user_info.putString("figureurl", jsonObject.getString("figureurl"));
                        user_info.putString("figureurl_1", jsonObject.getString("figureurl_1"));
                        user_info.putString("figureurl_2", jsonObject.getString("figureurl_2"));
                        user_info.putString("figureurl_qq_1", jsonObject.getString("figureurl_qq_1"));
                        user_info.putString("figureurl_qq_2", jsonObject.getString("figureurl_qq_2"));
                        user_info.putString("figureurl_qq", jsonObject.getString("figureurl_qq"));
                        user_info.putString("open_id", mTencent.getOpenId());

                        // Reached only if every key above is present; a missing one throws
                        // JSONException, which rejects promise_f.
                        promise_f.resolve(user_info);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        promise_f.reject("Execute error", e.getMessage());
                    }
                }
                @Override
                public void onError(com.tencent.tauth.UiError e) { promise_f.reject("Execute error", e.errorMessage); }
                @Override
                public void onCancel() {}
            };
            // The token comes from mTencent, so initOpenidAndToken must run first, as in
            // loginListener.doComplete.
            UserInfo info = new UserInfo(getCurrentActivity(), mTencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    /**
     * Always resolves, never rejects: each outcome resolves promise_f with a fixed Chinese string.
     */
    private static class ShareCallback implements WbShareCallback {
        @Override
        public void onComplete() { promise_f.resolve("分享成功"); }

        @Override
        public void onError(UiError uiError) { promise_f.resolve("分享失败"); }

        @Override
        public void onCancel() { promise_f.resolve("分享取消"); }
    }

    @ReactMethod
    public void wbShare(String text, Promise promise) {
        // The share result arrives only through onActivityResult, which creates the ShareCallback
        // that settles this promise.
        promise_f = promise;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;

        iwbapi.shareMessage(getCurrentActivity(), weiboMessage, false);
    }

    @Override
    public String getName() { return NAME; }
}
