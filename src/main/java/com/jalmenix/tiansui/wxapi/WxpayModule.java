/*
 * Exposes WeChat SDK calls to React Native as promise-returning methods. registerApp must run
 * first to build the SDK handle, and the other methods reject with NOT_REGISTERED until it has.
 * share, sendAuthRequest and pay store their promise in the static promise field and send a
 * request. WXEntryActivity settles that promise when WeChat answers, so only the most recent of
 * these calls can be settled.
 */
package com.jalmenix.tiansui.wxapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

@ReactModule(name = WxpayModule.NAME)
public class WxpayModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Wxpay";
  public static final String APP_ID = "YOUR_WECHAT_APP_ID";
  private IWXAPI api;
  private static final String NOT_REGISTERED = "registerApp required.";
  /**
   * Shared with WXEntryActivity; each share, auth or pay call overwrites it, so only one such call
   * can be pending at a time.
   */
  public static Promise promise;
  /**
   * Package-private so WXEntryActivity can compare and clear it; a new value is set for each auth
   * request.
   */
  static String authState;
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Builds a 32-character hex string from 16 secure random bytes; %02x pads each byte to two
   * digits and prints negatives unsigned, e.g. -1 becomes "ff" and 10 becomes "0a".
   */
  private static String newAuthState() {
    byte[] bytes = new byte[16];
    RANDOM.nextBytes(bytes);
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  public WxpayModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  private String buildTransaction(final String type) {
    // A null type yields just the millisecond clock, e.g. "123"; otherwise the type is prefixed,
    // e.g. "text123".
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  @ReactMethod
  public void share(String text, Promise callback) {
    if (api == null) {
      callback.reject("Execute error", NOT_REGISTERED);
      return;
    }
    promise = callback;
    WXTextObject textObj = new WXTextObject();
    textObj.text = text;
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = textObj;
    msg.description = text;
    SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
    sendReq.transaction = buildTransaction("text");
    sendReq.message = msg;
    // Sends to a chat session; WeChat's answer arrives in WXEntryActivity as type 2.
    sendReq.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(sendReq);
  }

  @ReactMethod
  public void registerApp(Promise promise) {
    // Replaces any earlier handle; the true flag asks the SDK to check the app signature.
    api = WXAPIFactory.createWXAPI(getReactApplicationContext().getBaseContext(), APP_ID, true);
    // Resolves with the boolean registerApp returns, so a failed registration still resolves
    // rather than rejects.
    promise.resolve(api.registerApp(APP_ID));
  }

  @ReactMethod
  public void isWXAppInstalled(Promise promise) {
    if (api == null) {
      promise.reject("Execute error", NOT_REGISTERED);
    } else {
      boolean isWXAppInstalled = api.isWXAppInstalled();
      promise.resolve(isWXAppInstalled);
    }
  }

  @ReactMethod
  public void getApiVersion(Promise promise) {
    if (api == null) {
      promise.reject("Execute error", NOT_REGISTERED);
    } else {
      int apiVer = api.getWXAppSupportAPI();
      promise.resolve(apiVer);
    }
  }

  @ReactMethod
  public void openWXApp(Promise promise) {
    if (api == null) {
      promise.reject("Execute error", NOT_REGISTERED);
    } else {
      boolean isOpSuc = api.openWXApp();
      promise.resolve(isOpSuc);
    }
  }



  @ReactMethod
  public void sendAuthRequest(String type, String state, Promise promise) {
    if (api == null) {
      promise.reject("Execute error", NOT_REGISTERED);
    } else {
      SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
      // A fresh state for each request; WXEntryActivity rejects an answer whose state does not
      // match it.
      authState = newAuthState();
      req.state = authState;
      // Assigns the static field through the instance, the same field share sets.
      this.promise = promise;
      api.sendReq(req);
    }
  }

  @ReactMethod
  public void pay(ReadableMap data, Promise promise) {
    if (api == null) {
      promise.reject("Execute error", NOT_REGISTERED);
      return;
    }
    this.promise = promise;
    PayReq request = new PayReq();
    // Only keys present in the map are copied, and missing ones keep PayReq's defaults; each
    // present key must hold a string for getString.
    if (data.hasKey("partnerId")) {
      request.partnerId = data.getString("partnerId");
    }
    if (data.hasKey("prepayId")) {
      request.prepayId = data.getString("prepayId");
    }
    if (data.hasKey("nonceStr")) {
      request.nonceStr = data.getString("nonceStr");
    }
    if (data.hasKey("timeStamp")) {
      request.timeStamp = data.getString("timeStamp");
    }
    if (data.hasKey("sign")) {
      request.sign = data.getString("sign");
    }
    if (data.hasKey("packageValue")) {
      request.packageValue = data.getString("packageValue");
    }
    if (data.hasKey("extData")) {
      request.extData = data.getString("extData");
    }
    // appId always comes from the constant, never from the caller's map.
    request.appId = APP_ID;
    api.sendReq(request);
  }
}
