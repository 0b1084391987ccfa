/*
 * Tests the two share classes using recording SDK classes and Robolectric's package manager.
 * ShareWeiXin first runs with no com.tencent.mm package, and the toast and the failure messages
 * sent to the engine object named at init are checked. A package with that name is then installed,
 * and the requests collected in WXAPIFactory.sentRequests are checked for transaction kind, scene,
 * description, thumbnail and page link. ShareWeibo is given responses through
 * Unity3DMainActivity.onNewIntent, and the test checks how each error code and transaction kind
 * maps to an engine callback. Engine messages are read through GameAppTest.messages after
 * UnityPlayer.messages is cleared.
 */
package com.elberex.plugin;

import static android.os.Looper.getMainLooper;
import static com.elberex.pets.GameAppTest.messages;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.Unity3DMainActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import example.vendor.uc.UserCenterServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {

    @Test
    public void weixinSharesReachWeChatWithTheirTransactionAndSceneOrFailWhenNotInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that messages() returns only this test's calls.
        UnityPlayer.messages.clear();
        ShareWeiXin wx = new ShareWeiXin(activity);
        wx.init("ShareObj");
        shadowOf(getMainLooper()).idle();
        Field appId = ShareWeiXin.class.getDeclaredField("mAppId");
        appId.setAccessible(true);
        // The app id is held in a private field, so it is read by reflection.
        assertEquals("wxelberexpets", appId.get(wx));
        wx.shareText("来玩心动小狗");
        shadowOf(getMainLooper()).idle();
        // Without the package, sharing text shows this toast and sends the invite failure that is
        // checked at the end.
        assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        // This is also sent before the install, so it gives the second expected failure.
        wx.shareLink("http://pets.example", "心动小狗", "一起养狗", SendMessageToWX.Req.WXSceneSession);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // Cleared so that only requests made after the install are compared.
        WXAPIFactory.sentRequests.clear();
        wx.shareText("来玩心动小狗");
        shadowOf(getMainLooper()).idle();
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 200×120 PNG is written so that shareImage has a file to read.
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        wx.shareImage(image.getPath(), "");
        shadowOf(getMainLooper()).idle();
        // The missing file sends no request and gives the third failure message.
        wx.shareImage(new File(activity.getFilesDir(), "none.png").getPath(), "");
        wx.shareLink("http://pets.example", "心动小狗", "一起养狗", SendMessageToWX.Req.WXSceneSession);

        List<SendMessageToWX.Req> sent = WXAPIFactory.sentRequests;
        // The 13-digit prefix and ';' are stripped from each transaction to keep only its kind.
        // Text goes out as INVITE, the image as SHARE with a null description in scene 1, and the
        // link as SHARE in WXSceneSession, which prints as 0.
        assertEquals(asList("INVITE 0 来玩心动小狗", "SHARE 1 null", "SHARE 0 一起养狗"), sent.stream()
                .map(r -> r.transaction.replaceFirst("^\\d{13};", "") + " " + r.scene + " " + r.message.description)
                .collect(Collectors.toList()));
        // Only the image request is checked for a thumbnail.
        assertNotNull(sent.get(1).message.thumbData);
        assertEquals("心动小狗 http://pets.example", sent.get(2).message.title + " "
                + ((WXWebpageObject) sent.get(2).message.mediaObject).webpageUrl);
        // The order follows the calls: text without the app, link without the app, then the
        // missing image.
        assertEquals(asList("ShareObj.OnInviteFail(weixin app is not installed.)",
                "ShareObj.OnShareFail(weixin app is not installed.)", "ShareObj.OnShareFail(image file does not exists.)"),
                messages());
    }

    @Test
    public void weiboResponsesHandedToOnNewIntentReachTheShareObject() {
        // Building Unity3DMainActivity runs the SDK's init, so the server must already be up.
        UserCenterServer.start();
        ActivityController<Unity3DMainActivity> c = Robolectric.buildActivity(Unity3DMainActivity.class).setup();
        new ShareWeibo(c.get()).init("WeiboObj");
        // Cleared after init so that only the responses' callbacks are compared.
        UnityPlayer.messages.clear();
        String[] transactions = { "1;INVITE", "2;SHARE" };
        for (int errCode = 0; errCode < 3; errCode++) { // WBConstants.ErrorCode: ERR_OK, ERR_CANCEL, ERR_FAIL
            for (String t : transactions) {
                // The part of the transaction after ';' selects Invite or Share, and the error
                // code selects Success, Cancel or Fail; only Fail carries the error message. Codes
                // form the outer loop, so each code gives Invite and then Share.
                c.newIntent(new Intent().putExtra(BaseResponse.KEY_TRANSACTION, t)
                        .putExtra(BaseResponse.KEY_ERRCODE, errCode).putExtra(BaseResponse.KEY_ERRMSG, "拒绝"));
            }
        }
        assertEquals(asList("WeiboObj.OnInviteSuccess()", "WeiboObj.OnShareSuccess()", "WeiboObj.OnInviteCancel()",
                "WeiboObj.OnShareCancel()", "WeiboObj.OnInviteFail(拒绝)", "WeiboObj.OnShareFail(拒绝)"), messages());
    }
}
