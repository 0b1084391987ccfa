// Stand-in for the WeChat SDK's WXWebpageObject (outside code, not served under this package name).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
