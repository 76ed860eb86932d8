/*
 * Application subclass that passes every configuration change to IlongSDK after the framework's
 * own handling.
 */
package com.beltevik.sdk;

import android.app.Application;
import android.content.res.Configuration;

public class LyApplication extends Application {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		IlongSDK.getInstance().onConfigurationChanged(this, newConfig);
	}
}
