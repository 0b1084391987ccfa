// Stand-in for the aggregation host's IPayCallBack (outside code, not served by any registry).
package com.soul.sdk.plugin.pay;

public interface IPayCallBack {
    void onSuccess(int resultCode, String sucessInfo, PayParams pPayParams);
    void onFail(int errorCode, String failInfo, PayParams pPayParams);
}
