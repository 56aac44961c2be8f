/*
 * Receives answers from the WeChat app and settles the promise that WxpayModule left in its static
 * field. The SDK handle parses each incoming intent and calls onReq or onResp. Share and pay
 * answers resolve to a status map. Auth answers resolve to a code once the returned state has been
 * checked against WxpayModule.authState.
 */
package com.jalmenix.tiansui.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WxpayModule.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery, since an existing instance can receive
        // a new intent here rather than being recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (WxpayModule.promise != null) WxpayModule.promise.resolve(baseReq.openId);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (WxpayModule.promise == null) {
            finish();
            return;
        }
        // Share (2) and pay (5) answers settle the same map.
        if (baseResp.getType() == 2 || baseResp.getType() == 5) {
            WritableMap map = Arguments.createMap();
            // Each key holds its own label or the string "null"; e.g. errCode -2 gives OK "null",
            // FAILED "null", CANCEL "CANCEL", and any other failing code leaves all three "null".
            map.putString("OK", baseResp.errCode == 0 ? "OK":"null");
            map.putString("FAILED", baseResp.errCode == -3 ? "FAIL":"null");
            map.putString("CANCEL", baseResp.errCode == -2 ? "CANCEL":"null");
            WxpayModule.promise.resolve(map);
            finish();
        } else if (baseResp.getType() == 1) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            String code = authResp.code;
            String expectedState = WxpayModule.authState;
            // Cleared before the comparison so each stored state is matched at most once.
            WxpayModule.authState = null;
            // Rejects only when a code arrived and no state was stored or the returned one
            // differs; a null code, as on cancel, falls through and resolves null.
            if (code != null && (expectedState == null || !expectedState.equals(authResp.state))) {
                WxpayModule.promise.reject("Execute error", "Auth state mismatch.");
                finish();
                return;
            }
            WxpayModule.promise.resolve(code);
            finish();
        }
    }
}
