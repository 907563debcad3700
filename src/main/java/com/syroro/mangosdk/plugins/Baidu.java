/*
 * Adapts the MangoPlugin hooks to BDGameSDK. SDK setup runs when an Application or Activity is
 * created, not in init. Init, login, pay and exit results come back through SDK callbacks and are
 * forwarded to the matching onPlugin* or onChannelExit methods. Each Activity gets its own
 * analytics and ad-page helper, kept in two maps keyed by that Activity. The lifecycle overrides
 * drive these helpers, and onDestroy drops them.
 */
package com.syroro.mangosdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoGameData;
import com.syroro.mangosdk.MangoPlugin;
import com.syroro.mangosdk.MangoUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Baidu extends MangoPlugin {
	/**
	 * Filled in onCreate and read in onResume and onPause. The entry is removed in onDestroy
	 * without any further call on the analytics object.
	 */
	private HashMap<Activity, ActivityAnalytics> analyticsMap = new HashMap<Activity, ActivityAnalytics>();
	/**
	 * Unlike the analytics map, entries here also receive onStop and onDestroy calls.
	 */
	private HashMap<Activity, ActivityAdPage> adPageMap = new HashMap<Activity, ActivityAdPage>();
	
	/**
	 * Called when the user switches account from the SDK's floating window. Code 0 reads the new
	 * uid and token back from the SDK and reports a login with an empty name, empty extension and
	 * no activity. Every other code reports a login failure.
	 */
	private IResponse<Void> accountSwitchCallback = new IResponse<Void>() {
		@Override
		public void onResponse(int resultCode, String resultDesc, Void extraData) {
			debugLog(String.format("accountSwitchCallback:%d,%s", resultCode, resultDesc));
			if (resultCode == 0) { // 账号切换成功
				String uid = BDGameSDK.getLoginUid();
				String token = BDGameSDK.getLoginAccessToken();
				onPluginLoginSucceed(null, token, uid, "", "");
			}
			else if (resultCode == -21) {
				onPluginLoginFailed(null, "登录失败");
			}
			else {
				onPluginLoginFailed(null, "登录失败");
			}
		}
	};
	
	/**
	 * Registered as the session-invalid listener. Only code 0 produces a logout; other codes are
	 * only logged.
	 */
	private IResponse<Void> logoutCallback = new IResponse<Void>() {
		@Override
		public void onResponse(int resultCode, String resultDesc, Void extraData) {
			debugLog(String.format("logoutCallback:%d,%s", resultCode, resultDesc));
			if (resultCode == 0) { // session失效，登出
				onPluginLogout(null);
			}
		}
	};
	
	@Override
	protected void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
		BDGameSDK.initApplication(app); // 方法在Application的onCreate中调用
	}
	
	@Override
	protected boolean onGetParams(JSONObject data) {
		// Reads nothing from the params and always reports success. The app id and key come from
		// manifest metadata in initSdk instead.
		return true;
	}

	@Override
	protected void splash(Activity activity) {
		onSplashFinish();
	}

	/**
	 * onCreate calls this for every Activity it sees, so SDK init and listener registration repeat
	 * per Activity.
	 */
	private void initSdk(final Activity activity) {
		int appId = MangoUtil.getIntMetaData(activity, "channelAppId");
		String appKey = MangoUtil.getStringMetaData(activity, "channelAppKey");
		BDGameSDKSetting setting = new BDGameSDKSetting();
		setting.setAppID(appId);
		setting.setAppKey(appKey);
		setting.setOrientation(isLandscape() ? BDGameSDKSetting.Orientation.LANDSCAPE : BDGameSDKSetting.Orientation.PORTRAIT);
		BDGameSDK.init(
				activity, 
				setting,
				new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						// On success the announcement is shown before init success is reported.
						// Any other code passes the SDK's description to onPluginInitFailed.
						if (resultCode == 0) {
							BDGameSDK.getAnnouncementInfo(activity); // 显示公告
							onPluginInitSucceed();
						}
						else {
							onPluginInitFailed(resultDesc);
						}
					}
				});
		
		// Both listeners are set right after the init call is made, not inside its callback, so
		// they are in place before init has answered.
		BDGameSDK.setSuspendWindowChangeAccountListener(accountSwitchCallback); // 设置切换账号的回调
		BDGameSDK.setSessionInvalidListener(logoutCallback); // sessionId失效时的回调
	}
	
	@Override
	protected void init(Activity activity) {
		// 初始化在onCreate中完成，这里不做处理
	}

	@Override
	protected void login(final Activity activity) {
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// On success the uid and token are read back from the SDK rather than from the
				// callback. The floating window is shown only after success has been reported.
				if (resultCode == 0) {
					String uid = BDGameSDK.getLoginUid();
					String token = BDGameSDK.getLoginAccessToken();
					onPluginLoginSucceed(activity, token, uid, "", "");
					BDGameSDK.showFloatView(activity); // 显示悬浮窗
				}
				else {
					onPluginLoginFailed(activity, resultDesc);
				}
			}
		});
	}

	@Override
	protected void logout(Activity activity) {
		BDGameSDK.logout();
		// Logout is reported at once, without waiting for any SDK response.
		onPluginLogout(activity);
	}
	
	@Override
	protected void pay(final Activity activity, final MGPayParams payInfo) {
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		// The game's orderId is sent as the order serial, and getTotalPrice is passed unchanged to
		// setTotalPriceCent.
		payOrderInfo.setCooperatorOrderSerial(payInfo.getOrderId()); 
		payOrderInfo.setProductName(payInfo.getGoodsName());
		payOrderInfo.setTotalPriceCent(payInfo.getTotalPrice());
		BDGameSDK.pay(
				payOrderInfo, 
				getPayCallbackUrl(), 
				new IResponse<PayOrderInfo>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							PayOrderInfo extraData) {
						// Only code 0 counts as paid; anything else forwards the SDK's
						// description.
						if (resultCode == 0) {// 支付成功
							onPluginPaySucceed();
						}
						else {
							onPluginPayFailed(resultDesc);
						}
					}
				});
	}
	
	@Override
	protected void submitData(Activity activity, MangoGameData data) {
		// 渠道无此接口
		Log.w("MangoPlugin", "渠道无此接口");
	}

	@Override
	protected void exit(Activity activity) {
		BDGameSDK.gameExit(activity, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				// onChannelExit is reached only through the SDK's exit listener, not directly from
				// exit.
				onChannelExit();
			}
		});
	}

	@Override
	protected void releaseResource(Activity activity) {
		// 渠道无此接口
		Log.w("MangoPlugin", "渠道无此接口");
	}
	
	@Override
	protected void onCreate(Activity activity) {
		super.onCreate(activity);
		initSdk(activity);
		// The containsKey checks make a repeated onCreate for the same Activity keep its existing
		// helpers instead of replacing them.
		if (!analyticsMap.containsKey(activity)) {
			analyticsMap.put(activity, new ActivityAnalytics(activity));
		}
		if (!adPageMap.containsKey(activity)) {
			ActivityAdPage adPage = new ActivityAdPage(activity, new ActivityAdPage.Listener() {
				@Override
				public void onClose() {
					debugLog("ActivityAdPage onClose");
				}
			});
			adPageMap.put(activity, adPage);
		}
	}
	
	@Override
	protected void onResume(Activity activity) {
		super.onResume(activity);
		// The helpers are resumed before BDGameSDK.onResume. In onPause they are likewise paused
		// before BDGameSDK.onPause.
		resumeAnalyticsAndAdPage(activity);
		BDGameSDK.onResume(activity);
	}
	
	@Override
	protected void onPause(Activity activity) {
		pauseAnalyticsAndAdPage(activity);
		BDGameSDK.onPause(activity);
	}
	
	@Override
	protected void onStop(Activity activity) {
		super.onStop(activity);
		// Only the ad page has a stop call; analytics is not notified on stop.
		stopAnalyticsAndAdPage(activity);
	}
	
	@Override
	protected void onDestroy(Activity activity) {
		// The map entries are cleared so neither map keeps a reference to the destroyed Activity.
		// The floating window is closed on that same Activity.
		destroyAnalyticsAndAdPage(activity);
		BDGameSDK.closeFloatView(activity);
	}

	private void resumeAnalyticsAndAdPage(Activity activity) {
		ActivityAnalytics analytics = analyticsMap.get(activity);
		if (analytics != null) {
			analytics.onResume();
		}
		ActivityAdPage adPage = adPageMap.get(activity);
		if (adPage != null) {
			adPage.onResume();
		}
	}
	
	private void pauseAnalyticsAndAdPage(Activity activity) {
		ActivityAnalytics analytics = analyticsMap.get(activity);
		if (analytics != null) {
			analytics.onPause();
		}
		ActivityAdPage adPage = adPageMap.get(activity);
		if (adPage != null) {
			adPage.onPause();
		}
	}
	
	private void stopAnalyticsAndAdPage(Activity activity) {
		ActivityAdPage adPage = adPageMap.get(activity);
		if (adPage != null) {
			adPage.onStop();
		}
	}
	
	private void destroyAnalyticsAndAdPage(Activity activity) {
		analyticsMap.remove(activity);
		// remove returns the helper so it can be destroyed in the same step. The value is null if
		// onCreate never ran for this Activity.
		ActivityAdPage adPage = adPageMap.remove(activity);
		if (adPage != null) {
			adPage.onDestroy();
		}
	}
	
	@Override
	protected void showFloatView() {
		super.showFloatView();
		// Acts on whichever Activity is current. When there is none, only the base class call has
		// any effect.
		Activity activity = getCurrentActivity();
		if (activity != null) {
			BDGameSDK.showFloatView(activity);
		}
	}
	
	@Override
	protected void hideFloatView() {
		super.hideFloatView();
		Activity activity = getCurrentActivity();
		if (activity != null) {
			BDGameSDK.closeFloatView(activity);
		}
	}
}
