// Stand-in for the billing SDK's PayCallBack (outside code, not served by any registry).
package com.soulsdk.third.util;

public interface PayCallBack {
    void PayOk(String goods, String money, String gameOrder, int resultCode);
    void PayFailed(String goods, String money, String gameOrder, int resultCode);
    void PayCancel(String goods, String money, String gameOrder, int resultCode);
}
