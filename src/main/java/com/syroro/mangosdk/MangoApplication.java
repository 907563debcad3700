/*
 * Initializes the SDK plugin, then reports application creation, both on the shared MangoSdk
 * instance.
 */
package com.syroro.mangosdk;

import android.app.Application;

/**
 * SDK的Application：创建时加载渠道插件
 */
public class MangoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MangoSdk.getInstance().InitPlugin(this);
		MangoSdk.getInstance().onApplicationCreate(this);
	}
}
