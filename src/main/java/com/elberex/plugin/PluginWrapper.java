package com.elberex.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {

	/** Posts the task to the main thread's looper; it runs later even when called from the main thread. */
	public static void runOnMainThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
