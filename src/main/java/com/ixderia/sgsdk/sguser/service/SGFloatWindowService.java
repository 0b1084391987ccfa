package com.ixderia.sgsdk.sguser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;

/**
 * 悬浮球服务: each start shows the float ball (once; a second start keeps the one shown).
 */
public class SGFloatWindowService extends Service {

    public static void actionStart(Context context) {
        context.startService(new Intent(context, SGFloatWindowService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SGFloatBallWindowManager.createFloatWindow(getApplicationContext());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
