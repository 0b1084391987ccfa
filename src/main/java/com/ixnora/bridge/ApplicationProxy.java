package com.ixnora.bridge;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.soul.sdk.common.IApplicationListener;

/**
 * All application lifecycle hooks are empty, so this channel does nothing on attach, create,
 * configuration change, terminate or low memory.
 */
public class ApplicationProxy implements IApplicationListener{
	@Override
	public void onProxyAttachBaseContext(Application pApplication, Context base) {
		
	}
	
	@Override
	public void onProxyCreate(Application pApplication) {
		
	}
	
	@Override
	public void onProxyConfigurationChanged(Application pApplication, Configuration newConfig) {
		
	}
	
	@Override
	public void onProxyTerminate(Application pApplication) {
		
	}
	
	@Override
	public void onProxyLowMemory(Application pApplication) {
		
	}
	
}
