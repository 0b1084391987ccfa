// Stand-in for the Weibo SDK's BaseResponse (outside code, not served under this package name): a share result.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** Intent extras that carry a response (see IWeiboShareAPI.handleWeiboResponse). */
    public static final String KEY_TRANSACTION = "_weibo_transaction";
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";
    public static final String KEY_ERRMSG = "_weibo_resp_errstr";

    public String transaction;
    public int errCode;
    public String errMsg;
}
