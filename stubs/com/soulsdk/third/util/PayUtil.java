// Stand-in for the billing SDK's PayUtil (outside code, not served by any registry): holds the payment under way and reports its result to the PayCallBack given to SoulPay.initPay.
package com.soulsdk.third.util;

public class PayUtil {
    private static PayCallBack payCallBack;
    private static String goods;
    private static double price;
    private static String gameOrder;
    private static boolean payStatus;

    public static void setPayCallBack(PayCallBack callBack) {
        payCallBack = callBack;
    }

    public static void setOrder(String pGoods, double pPrice, String pGameOrder) {
        goods = pGoods;
        price = pPrice;
        gameOrder = pGameOrder;
    }

    public static String getGoods() {
        return goods;
    }

    public static double getPrice() {
        return price;
    }

    /** Whether a payment is under way. */
    public static void setPayStatus(boolean status) {
        payStatus = status;
    }

    /** 0 paid, -2 cancelled, anything else failed; the money is the price in yuan as text. */
    public static void PayResult(int code, String pGoods, double pPrice) {
        payStatus = false;
        String money = String.valueOf(pPrice);
        System.out.println("SoulPay result " + code + " goods=" + pGoods + " money=" + money + " order=" + gameOrder);
        if (code == 0) {
            payCallBack.PayOk(pGoods, money, gameOrder, code);
        } else if (code == -2) {
            payCallBack.PayCancel(pGoods, money, gameOrder, code);
        } else {
            payCallBack.PayFailed(pGoods, money, gameOrder, code);
        }
    }
}
