// Stand-in for the aggregation host's UserExtraData (outside code, not served by any registry): role data.
package com.soul.sdk.plugin.user;

public class UserExtraData {
    private String zoneName;
    private String roleId;
    private String roleName;
    private int vipLevel;

    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
}
