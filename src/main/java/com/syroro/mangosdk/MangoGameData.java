/*
 * Carries the role data the game reports to the SDK. Setters map null strings to "". checkValid
 * accepts types 1 to 4 that have a role id and name, isExit tests for the exit type, and toJson
 * writes all eleven fields by name.
 */
package com.syroro.mangosdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色数据
 */
public class MangoGameData {
	/** 数据类型：进入游戏 */
	public static final int TYPE_ENTER_GAME = 1;
	/** 数据类型：退出游戏 */
	public static final int TYPE_EXIT = 4;

	/**
	 * The default of 0 fails checkValid, so setType must be called before the data is checked.
	 */
	private int type = 0; // 数据类型 1:进入游戏 4:退出游戏
	private String roleId = ""; // 角色ID
	private String roleName = ""; // 角色名称
	private int roleLevel = 0; // 角色等级
	private int zoneId = 0; // 区服ID
	private String zoneName = ""; // 区服名称
	private int balance = 0; // 余额
	private int vipLevel = 0; // VIP等级
	private String partyName = ""; // 帮会名称
	private long roleCreateTime = 0; // 角色创建时间，单位：秒
	private long roleLevelChangeTime = 0; // 角色等级变化时间，单位：秒

	public int getType() {
		return type;
	}

	public void setType(int value) {
		this.type = value;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String value) {
		this.roleId = MangoUtil.toValidString(value);
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String value) {
		this.roleName = MangoUtil.toValidString(value);
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int value) {
		this.roleLevel = value;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int value) {
		this.zoneId = value;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String value) {
		this.zoneName = MangoUtil.toValidString(value);
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int value) {
		this.balance = value;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int value) {
		this.vipLevel = value;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String value) {
		this.partyName = MangoUtil.toValidString(value);
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(long value) {
		this.roleCreateTime = value;
	}

	public long getRoleLevelChangeTime() {
		return roleLevelChangeTime;
	}

	public void setRoleLevelChangeTime(long value) {
		this.roleLevelChangeTime = value;
	}

	/**
	 * 是否为退出游戏的数据
	 */
	public boolean isExit() {
		// Only type 4 counts as exit; types 1, 2 and 3 all return false.
		return type == TYPE_EXIT;
	}

	/**
	 * 检查角色数据
	 * @return 数据有效时为""，否则为错误信息
	 */
	public String checkValid() {
		// The range also accepts 2 and 3, although only 1 and 4 have constants; for example type 3
		// passes, while 0 or 5 returns INVALID_PARAM plus ":type".
		if (type < TYPE_ENTER_GAME || type > TYPE_EXIT) {
			return MangoMessage.INVALID_PARAM + ":type";
		}
		// Numeric fields such as level, zone and balance are not checked, so their default of 0
		// passes.
		if (TextUtils.isEmpty(roleId)) {
			return MangoMessage.INVALID_PARAM + ":roleId";
		}
		if (TextUtils.isEmpty(roleName)) {
			return MangoMessage.INVALID_PARAM + ":roleName";
		}
		return "";
	}

	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("roleId", roleId);
			jo.put("roleName", roleName);
			jo.put("roleLevel", roleLevel);
			jo.put("zoneId", zoneId);
			jo.put("zoneName", zoneName);
			jo.put("balance", balance);
			jo.put("vipLevel", vipLevel);
			jo.put("partyName", partyName);
			jo.put("roleCreateTime", roleCreateTime);
			jo.put("roleLevelChangeTime", roleLevelChangeTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MangoUtil.toValidString(jo.toString());
	}
}
