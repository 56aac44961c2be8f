// Stand-in for the WeChat OpenSDK's SendMessageToWX (type 2).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {
  public static class Req extends BaseReq {
    public static final int WXSceneSession = 0;
    public WXMediaMessage message;
    public int scene;

    @Override public int getType() { return 2; }
  }
}
