/*
 * Holds one user's login data (channel package id, app id, token, user id, name, extension JSON
 * text and a released flag) and can serialise all seven fields into a single JSON object. Each
 * string setter routes its value through MangoUtil.toValidString before storing it, and every
 * string field starts as the empty string.
 */
package com.syroro.mangosdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
	private int packageId = 0; // 渠道包ID
	private int appId = 0; // 应用ID
	private String token = ""; // 登陆验证Token
	private String userId = ""; // 用户ID
	private String userName = ""; // 用户名
	/**
	 * This is JSON kept as plain text, so toJson stores it as a quoted string value rather than as
	 * a nested object.
	 */
	private String exInfo = ""; // 扩展信息Json
	private boolean isGameReleased = false; // 游戏是否已被发布
	
	/**
	 * 获取渠道包ID
	 * @return 渠道包ID
	 */
	public int getPackageId() {
		return packageId;
	}
	
	public void setPackageId(int id) {
		this.packageId = id;
	}
	
	/**
	 * 获取应用ID
	 * @return 应用ID
	 */
	public int getAppId() {
		return appId;
	}
	
	public void setAppId(int id) {
		this.appId = id;
	}
	
	/**
	 * 获取登陆验证Token
	 * @return 登陆验证Token
	 */
	public String getToken() {
		return token;
	}
	
	public void setToken(String value) {
		this.token = MangoUtil.toValidString(value);
	}

	/**
	 * 获取用户ID
	 * @return 用户ID
	 */
	public String getUserId() {
		return userId;
	}
	
	/**
	 * 设置用户ID
	 * @param value 用户ID
	 */
	public void setUserId(String value) {
		this.userId = MangoUtil.toValidString(value);
	}
	
	/**
	 * 获取用户名
	 * @return 用户名
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * 设置用户名
	 * @param value 用户名
	 */
	public void setUserName(String value) {
		this.userName = MangoUtil.toValidString(value);
	}
	
	/**
	 * 获取扩展信息
	 * @return 扩展信息
	 */
	public String getExInfo() {
		return exInfo;
	}
	
	public void setExInfo(String value) {
		this.exInfo = MangoUtil.toValidString(value);
	}
	
	/**
	 * 判断游戏是否已被发布
	 * @return 是否已被发布
	 */
	public boolean isGameReleased() {
		return isGameReleased;
	}
	
	public void setIsGameReleased(boolean value) {
		isGameReleased = value;
	}
	
	/**
	 * Each field goes under a key equal to its field name. A JSONException from put is only
	 * printed, and whatever was filled in is still returned. The final text also passes through
	 * toValidString.
	 */
	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("packageId", packageId);
			jo.put("appId", appId);
			jo.put("token", token);
			jo.put("userId", userId);
			jo.put("userName", userName);
			jo.put("exInfo", exInfo);
			jo.put("isGameReleased", isGameReleased);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MangoUtil.toValidString(jo.toString());
	}
}
