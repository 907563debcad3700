package com.syroro.mangosdk;

/**
 * 渠道信息，从mango_channel.xml中读取
 */
public class ChannelInfo {
	private String name; // 渠道插件类名
	private boolean scaleSplashImage; // 开屏图是否需要缩放

	public ChannelInfo(String name, boolean scaleSplashImage) {
		this.name = name;
		this.scaleSplashImage = scaleSplashImage;
	}

	/**
	 * 获取渠道插件类名
	 * @return 渠道插件类名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 开屏图是否需要缩放
	 * @return true:缩放 false:不缩放
	 */
	public boolean isScaleSplashImage() {
		return scaleSplashImage;
	}
}
