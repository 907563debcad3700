package com.syroro.mangosdk.callback;

/**
 * 退出回调
 */
public interface ExitCallback {
	/** 渠道无退出界面，由游戏显示自己的退出界面 */
	void onGameExit();

	/** 用户已通过渠道退出界面确认退出 */
	void onChannelExit();
}
