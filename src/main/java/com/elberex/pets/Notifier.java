/*
 * Builds and posts a status-bar notification that reopens Unity3DMainActivity when tapped. The
 * constructor keeps the context and looks up the NotificationManager once. notify() first fills a
 * legacy Notification with icon, sound, vibration and auto-cancel, then passes it through
 * Notification.Builder.recoverBuilder to add title, text and tap intent before posting it.
 */
package com.elberex.pets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elberex.plugin.Utils;

public class Notifier {
    private Context mContext;

    public Notifier(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	private NotificationManager mNotificationManager;
    
	@SuppressWarnings("deprecation")
	public void notify(String title, String message) {
        Notification notification = new Notification();

        notification.icon = Utils.getResourceString(mContext, "drawable", "app_icon");
        notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Utils.getResourceString(mContext,"raw","dog"));
		// Pattern is off/on pairs in milliseconds: start at once, vibrate 100, pause 200, vibrate
		// 300.
		notification.vibrate = new long[]{0, 100, 200, 300};
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.when = System.currentTimeMillis();
        notification.tickerText = message;
		Intent intent = new Intent(mContext, Unity3DMainActivity.class);
		// SINGLE_TOP makes a running activity that is already on top receive onNewIntent instead
		// of a second copy being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, Utils.getResourceString(mContext, "string", "app_name"), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

        // The id comes from the app_name resource lookup, so each call replaces the previous
        // notification rather than adding another.
        mNotificationManager.notify(Utils.getResourceString(mContext, "string", "app_name"), notification);
    }
}
