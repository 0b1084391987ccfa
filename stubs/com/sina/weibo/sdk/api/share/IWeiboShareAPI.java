// Stand-in for the Weibo SDK's IWeiboShareAPI (outside code, not served under this package name).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    /** Reads a response from the Intent's extras and hands it to the handler; false if it holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
