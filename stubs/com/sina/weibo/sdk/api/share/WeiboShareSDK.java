// Stand-in for the Weibo SDK's WeiboShareSDK factory (outside code, not served under this package name).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResponse.KEY_ERRCODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.transaction = extras.getString(BaseResponse.KEY_TRANSACTION);
                resp.errCode = extras.getInt(BaseResponse.KEY_ERRCODE);
                resp.errMsg = extras.getString(BaseResponse.KEY_ERRMSG);
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
