// Stand-in for the WeChat OpenSDK's WXMediaMessage.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
  public String description;
  public IMediaObject mediaObject;

  public interface IMediaObject {
  }
}
