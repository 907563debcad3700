package com.syroro.mangosdk.callback;

/**
 * 支付回调
 */
public interface PayCallback {
	/** 已成功发起订单 */
	void onPaySucceed();

	/**
	 * 支付失败
	 * @param message 错误信息
	 */
	void onPayFailed(String message);
}
