// Stand-in for the WeChat OpenSDK's PayReq (type 5).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
  public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;

  @Override public int getType() { return 5; }
}
