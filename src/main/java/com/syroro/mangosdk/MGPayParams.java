/*
 * Holds the payment request the game passes to the SDK. Every string setter maps null to "", so no
 * field is ever null. checkValid reports the first missing required field, and toJson writes all
 * nine fields under their own names.
 */
package com.syroro.mangosdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数
 */
public class MGPayParams {
	private String orderId = ""; // 订单号
	private String goodsId = ""; // 商品ID
	private String goodsName = ""; // 商品名称
	private String goodsDes = ""; // 商品描述
	private int totalPrice = 0; // 总价，单位：分
	private int amount = 0; // 商品数量
	private String currency = ""; // 货币名称
	private String userId = ""; // 用户ID
	private String customData = ""; // 自定义数据

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String value) {
		// Storing "" for null is what lets checkValid's isEmpty tests treat a null argument as
		// missing.
		this.orderId = MangoUtil.toValidString(value);
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String value) {
		this.goodsId = MangoUtil.toValidString(value);
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String value) {
		this.goodsName = MangoUtil.toValidString(value);
	}

	public String getGoodsDes() {
		return goodsDes;
	}

	public void setGoodsDes(String value) {
		this.goodsDes = MangoUtil.toValidString(value);
	}

	/**
	 * 获取总价
	 * @return 总价，单位：分
	 */
	public int getTotalPrice() {
		return totalPrice;
	}

	/**
	 * No range check is made here; checkValid rejects any value of 0 or below.
	 */
	public void setTotalPrice(int value) {
		this.totalPrice = value;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int value) {
		this.amount = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String value) {
		this.currency = MangoUtil.toValidString(value);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		this.userId = MangoUtil.toValidString(value);
	}

	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String value) {
		this.customData = MangoUtil.toValidString(value);
	}

	/**
	 * 检查支付参数
	 * @return 参数有效时为""，否则为错误信息
	 */
	public String checkValid() {
		// Checks run in a fixed order and stop at the first failure, so with both orderId and
		// userId empty only ":orderId" is reported; goodsDes, currency and customData may stay
		// empty.
		if (TextUtils.isEmpty(orderId)) {
			return MangoMessage.INVALID_PARAM + ":orderId";
		}
		if (TextUtils.isEmpty(goodsId)) {
			return MangoMessage.INVALID_PARAM + ":goodsId";
		}
		if (TextUtils.isEmpty(goodsName)) {
			return MangoMessage.INVALID_PARAM + ":goodsName";
		}
		if (TextUtils.isEmpty(userId)) {
			return MangoMessage.INVALID_PARAM + ":userId";
		}
		if (totalPrice <= 0) {
			return MangoMessage.INVALID_PARAM + ":totalPrice";
		}
		if (amount <= 0) {
			return MangoMessage.INVALID_PARAM + ":amount";
		}
		return "";
	}

	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("orderId", orderId);
			jo.put("goodsId", goodsId);
			jo.put("goodsName", goodsName);
			jo.put("goodsDes", goodsDes);
			jo.put("totalPrice", totalPrice);
			jo.put("amount", amount);
			jo.put("currency", currency);
			jo.put("userId", userId);
			jo.put("customData", customData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MangoUtil.toValidString(jo.toString());
	}
}
