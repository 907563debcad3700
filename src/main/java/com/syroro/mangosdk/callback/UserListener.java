package com.syroro.mangosdk.callback;

import com.syroro.mangosdk.UserInfo;

/**
 * 用户回调：登录和注销的结果
 */
public interface UserListener {
	/**
	 * 登录成功
	 * @param userInfo 用户信息
	 * @param customData 登录时传入的自定义数据，原样返回
	 */
	void onLoginSucceed(UserInfo userInfo, Object customData);

	/**
	 * 登录失败
	 * @param message 错误信息
	 * @param customData 登录时传入的自定义数据，原样返回
	 */
	void onLoginFailed(String message, Object customData);

	/**
	 * 用户已注销
	 * @param customData 注销时传入的自定义数据，原样返回
	 */
	void onLogout(Object customData);
}
