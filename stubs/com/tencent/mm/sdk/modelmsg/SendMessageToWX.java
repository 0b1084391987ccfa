// Stand-in for the WeChat SDK's SendMessageToWX (outside code, not served under this package name).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    /** A request to share a message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline). */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
