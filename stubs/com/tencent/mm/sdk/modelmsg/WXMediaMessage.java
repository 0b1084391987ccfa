// Stand-in for the WeChat SDK's WXMediaMessage (outside code, not served under this package name).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message: text, image or web page. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
