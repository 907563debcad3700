package com.syroro.mangosdk.callback;

/**
 * 闪屏回调
 */
public interface SplashCallback {
	/** 闪屏结束 */
	void onSplashFinish();
}
