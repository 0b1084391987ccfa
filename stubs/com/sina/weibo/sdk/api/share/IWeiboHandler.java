// Stand-in for the Weibo SDK's IWeiboHandler (outside code, not served under this package name).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
