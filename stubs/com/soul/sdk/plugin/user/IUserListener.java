// Stand-in for the aggregation host's IUserListener (outside code, not served by any registry).
package com.soul.sdk.plugin.user;

import java.util.Map;

public interface IUserListener {
    void onLoginSuccess(UserInfos pUserInfos, Map<String, String> customParams);
    void onLoginFail(int errorCode, String reason, Map<String, String> customParams);
    void onLogout(boolean isSuccess);
}
