// Stand-in for the aggregation host's UserInfos (outside code, not served by any registry): a logged-in user.
package com.soul.sdk.plugin.user;

public class UserInfos {
    private String userId;
    private String token;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
