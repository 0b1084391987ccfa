// Stand-in for the WeChat SDK's WXAPIFactory (outside code, not served under this package name): WeChat counts as installed when the package "com.tencent.mm" is on the device; sent requests are recorded, not delivered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Every request given to sendReq. */
    public static final List<SendMessageToWX.Req> sentRequests =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            public boolean registerApp(String pAppId) {
                registeredAppId = pAppId;
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                System.out.println("WeChat sendReq app=" + registeredAppId + " transaction=" + req.transaction
                        + " scene=" + req.scene + " title=" + req.message.title + " description="
                        + req.message.description);
                sentRequests.add(req);
                return true;
            }
        };
    }
}
