// Stand-in for the aggregation host's PayParams (outside code, not served by any registry): one order.
package com.soul.sdk.plugin.pay;

public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    private String price; // fen
    private String appOrderId;
    private String sdkOrderId;
    private String userId;
    private String serverName;
    private String appExtension;
    private String payNotifyUrl;
    private int payPluginType;
    private String payType;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getAppOrderId() { return appOrderId; }
    public void setAppOrderId(String appOrderId) { this.appOrderId = appOrderId; }
    public String getSdkOrderId() { return sdkOrderId; }
    public void setSdkOrderId(String sdkOrderId) { this.sdkOrderId = sdkOrderId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getAppExtension() { return appExtension; }
    public void setAppExtension(String appExtension) { this.appExtension = appExtension; }
    public String getPayNotifyUrl() { return payNotifyUrl; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }
    public int getPayPluginType() { return payPluginType; }
    public void setPayPluginType(int payPluginType) { this.payPluginType = payPluginType; }
    public String getPayType() { return payType; }
    public void setPayType(String payType) { this.payType = payType; }
}
