// Stand-in for the WeChat OpenSDK's WXAPIFactory: a request is an Intent to com.tencent.mm with its
// fields as extras; WeChat's Intent to an entry activity is read back (README).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class WXAPIFactory {
  public static IWXAPI createWXAPI(Context context, String appId) { return new WeChatApi(context, appId); }

  /**
   * The checkSignature argument is ignored in this stub, unlike the WeChat OpenSDK, where it
   * decides whether WeChat's app signature is checked.
   */
  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) { return createWXAPI(context, appId); }

  private static class WeChatApi implements IWXAPI {
    private final Context context;
    private String appId;

    WeChatApi(Context context, String appId) {
      this.context = context;
      this.appId = appId;
    }

    private PackageInfo weChat() {
      try {
        return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
      } catch (PackageManager.NameNotFoundException e) {
        return null;
      }
    }

    @Override public boolean isWXAppInstalled() { return weChat() != null; }

    @Override
    public int getWXAppSupportAPI() {
      PackageInfo info = weChat();
      return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean registerApp(String appId) {
      this.appId = appId;
      return isWXAppInstalled();
    }

    @Override public boolean openWXApp() { return isWXAppInstalled() && start(new Intent(Intent.ACTION_MAIN)); }

    @Override
    public boolean sendReq(BaseReq req) {
      Intent intent = new Intent().putExtra("type", req.getType()).putExtra("appId", appId);
      putFields(intent, "", req);
      return isWXAppInstalled() && start(intent);
    }

    private boolean start(Intent intent) {
      context.startActivity(intent.setPackage("com.tencent.mm").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      return true;
    }

    /** Puts each public field as an extra; a field holding an object adds that object's fields. */
    private static void putFields(Intent intent, String prefix, Object value) {
      for (Field field : value.getClass().getFields()) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        try {
          Object fieldValue = field.get(value);
          String name = prefix + field.getName();
          if (fieldValue instanceof Integer) intent.putExtra(name, (Integer) fieldValue);
          else if (fieldValue == null || fieldValue instanceof String) intent.putExtra(name, (String) fieldValue);
          else putFields(intent, name + ".", fieldValue);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
      if (intent == null || !intent.hasExtra("type")) return false;
      final int type = intent.getIntExtra("type", 0);
      if (!intent.hasExtra("errCode")) {
        BaseReq req = new BaseReq() {
          @Override public int getType() { return type; }
        };
        req.openId = intent.getStringExtra("openId");
        handler.onReq(req);
        return true;
      }
      BaseResp resp;
      if (type == 1) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = intent.getStringExtra("code");
        auth.state = intent.getStringExtra("state");
        resp = auth;
      } else {
        resp = new BaseResp() {
          @Override public int getType() { return type; }
        };
      }
      resp.errCode = intent.getIntExtra("errCode", 0);
      handler.onResp(resp);
      return true;
    }
  }
}
