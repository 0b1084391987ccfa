// Stand-in for the aggregation host's OrderEventUtils (outside code, not served by any registry): the order event and pay notify URLs of the vendor's server.
package com.soul.sdk.game.order;

public class OrderEventUtils {
    private static final String BASE_URL = "http://uc.vendor.example/sdk/order/";
    private static String payType = "";

    public static void setPayType(String pPayType) {
        payType = pPayType;
    }

    public static String getPayType() {
        return payType;
    }

    public static String getOrderUrl(String nickname) {
        return BASE_URL + "event.php?nickname=" + nickname;
    }

    public static String getPayCallbackUrl(String nickname) {
        return BASE_URL + "notify.php?nickname=" + nickname + "&paytype=" + payType;
    }
}
