package com.syroro.mangosdk.callback;

/**
 * 初始化回调
 */
public interface InitCallback {
	/** 初始化成功 */
	void onInitSucceed();

	/**
	 * 初始化失败
	 * @param message 错误信息
	 */
	void onInitFailed(String message);
}
