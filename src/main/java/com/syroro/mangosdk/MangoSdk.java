/*
 * Acts as a single front for a channel plugin picked at startup. InitPlugin reads an asset XML
 * that maps channel numbers to plugin class names, takes the channel from the packageId meta-data,
 * and builds that plugin by reflection. init then makes two server round-trips before calling the
 * plugin's own init: a status request that yields the login and pay server addresses, then a
 * parameters request to the login server. Flags skip stages that are already done. Login, pay,
 * data submission, exit and lifecycle calls are forwarded to the plugin on the UI thread. The
 * package-private on* methods send results to the callback and activity stored by the latest
 * matching call.
 */
package com.syroro.mangosdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.widget.Toast;

import com.syroro.mangosdk.callback.ExitCallback;
import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;
import com.syroro.mangosdk.callback.SplashCallback;
import com.syroro.mangosdk.callback.UserListener;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 该类为SDK的管理类，实现对渠道的接口调用 使用单例模式，确保一个应用一个实例
 */
public class MangoSdk {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static MangoSdk instance = null;
	/** 渠道信息列表，从xml文件中获取该表，以加快后续获取渠道信息 */
	private static SparseArray<ChannelInfo> pluginMap = new SparseArray<ChannelInfo>();
	/** 渠道对象 */
	private MangoPlugin plugin;
	public static final String TAG = "MangoSdk";
	/** sdk版本号 */
	private static final String VERSION = "1.1.3";
	/** sdk服务端地址 */
	private static final String SDK_SERVER_URL = "https://server.example:8080/sdk/";
	/** 连接服务器，获取渠道服务端地址指令 */
	private static final String COMMAND_STATUS = "connect";
	/** 初始化，获取渠道参数指令 */
	private static final String COMMAND_INIT = "init";
	/** 扩展类指令 */
	private static final String COMMAND_CUSTOM = "keepEx";
	/** debug标志 */
	private boolean debugMode = false;
	/** 标准返回码 200:成功，其它:错误 */
	private static final int HTTP_OK = 200;
	/** 标准返回码 */
	private static final String CODE = "code";
	/** 标准错误信息 */
	private static final String MESSAGE = "message";
	/** 标准Json信息 */
	private static final String DATA = "data";
	/** xml中渠道结点名称 */
	private static final String CHANNEL = "channel";
	/** 是否已获取游戏状态对象 */
	private boolean hasGetGameStatus = false;
	/** 是否已获取服务端返回的数据 */
	private boolean hasGetServerData = false;
	/** 开屏图是否需要缩放 true:缩放 false:不缩放 */
	private boolean scaleSplashImage = false;
	/** debugMode配置名称 */
	private static final String DEBUG_MODE = "debugMode";
	/** 初始化回调 */
	private InitCallback initCallback;
	/**
	 * Activity that init callbacks run on. It is paired with initCallback and replaced on every
	 * accepted init call.
	 */
	private Activity initActivity;
	/** 闪屏回调 */
	private SplashCallback splashCallback;
	/**
	 * Activity the splash result runs on, set together with splashCallback.
	 */
	private Activity splashActivity;
	/** 用户回调 */
	private UserListener userCallback;
	/**
	 * Set only by setUserListener, which rejects nulls, so it and userCallback are either both
	 * null or both set.
	 */
	private Activity userActivity;
	/** 支付回调 */
	private PayCallback payCallback;
	/**
	 * Stored before pay validates anything, so onPayFailed always has an activity to report on.
	 */
	private Activity payActivity;
	/** 退出回调 */
	private ExitCallback exitCallback;
	/**
	 * Used both for plugin.exit and for delivering onGameExit and onChannelExit.
	 */
	private Activity exitActivity;
	/** 请求支付的参数 */
	private MGPayParams payParams;
	/** 登录和注销时传入的自定义数据 */
	private Object customLoginData;
	/**
	 * Held until the plugin reports a logout, then handed back unchanged to UserListener.onLogout.
	 */
	private Object customLogoutData;
	/** 初始化url */
	private String initUrl = "";
	/** 支付url */
	private String payUrl = "";
	/** CP方秘钥 */
	private String appSecret = "";

	/** 连接服务端对象 */
	private MangoHttp.HttpCallback onGetGameStatus = new MangoHttp.HttpCallback() {
		// Handles the first stage of init: the status request sent to the fixed SDK server.
		@Override
		public void onHttpResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Any code other than 200 ends init with the server's message. A missing key
				// throws JSONException, which goes to the catch below.
				int code = jsonObject.getInt(CODE);
				String message = jsonObject.getString(MESSAGE);
				if (code != HTTP_OK) {
					onInitFailed(message);
				} else {
					JSONObject data = jsonObject.getJSONObject(DATA);
					// Only the exact string "1" counts as released. Any other value, including
					// "0", gives false.
					boolean isGameReleased = data.getString("status").equals(
							"1");
					plugin.setIsGameReleased(isGameReleased);
					initUrl = data.getString("loginServer");
					payUrl = data.getString("payServer");
					// Both addresses are needed: initUrl for the next stage and payUrl for pay. If
					// either is empty, init fails and the flag stays false.
					if (!(TextUtils.isEmpty(initUrl) || TextUtils
							.isEmpty(payUrl))) {
						// Set before init() so that a later public init call skips the status
						// request and goes straight to the parameters stage.
						hasGetGameStatus = true;
						init();
					} else {
						onInitFailed("获取服务器地址失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onInitFailed(MangoUtil.toValidString(e.getMessage()));
			}
		}
	};

	/** SDK初始化响应对象 */
	private MangoHttp.HttpCallback onInitResponse = new MangoHttp.HttpCallback() {
		// Handles the second stage of init: the parameters request sent to initUrl.
		@Override
		public void onHttpResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt(CODE);
				String message = jsonObject.getString(MESSAGE);
				if (code != HTTP_OK) {
					onInitFailed(message);
				} else {
					// Here the data field is read as a string and parsed again, unlike the status
					// response, which reads it as an object.
					String data = jsonObject.getString(DATA);
					JSONObject dataObject = new JSONObject(data);
					// Kept for pay, where it is appended to the string that is signed.
					appSecret = dataObject.getString("appSecret");
					String channelLabel = dataObject.getString("channelLabel");
					String paybackUrl = dataObject.getString("paybackUrl");
					// Label appended directly to paybackUrl, with no separator added.
					plugin.setPayCallbackUrl(paybackUrl + channelLabel);
					JSONObject channelParams = dataObject
							.getJSONObject("channelConfig");
					// The plugin decides whether the channelConfig object is usable. Only when it
					// accepts it is hasGetServerData set, so a rejected config makes the next init
					// request it again.
					if (plugin.onGetParams(channelParams)) {
						hasGetServerData = true;
						callChannelInit();
					} else {
						onInitFailed("获取渠道参数失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onInitFailed(MangoUtil.toValidString(e.getMessage()));
			}
		}
	};

	/** SDK支付响应 */
	private MangoHttp.HttpCallback onPayResponse = new MangoHttp.HttpCallback() {
		// Handles the server's answer to the order POST from pay. Only the code is checked: 200
		// moves on to the plugin's payment UI using the stored payParams.
		public void onHttpResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt(CODE);
				String message = jsonObject.getString(MESSAGE);
				if (code != HTTP_OK) {
					onPayFailed(message);
				} else {
					callChannelPay();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onPayFailed(MangoUtil.toValidString(e.getMessage()));
			}
		}
	};

	private MangoSdk() {
	}

	/** 获取唯一真实的对象 */
	public static MangoSdk getInstance() {
		// The version is logged only on the call that creates the instance.
		if (instance == null) {
			Log.i(TAG, String.format("MangoSDK version:%s", VERSION));
			instance = new MangoSdk();
		}
		return instance;
	}

	/** 获取渠道id */
	public int getChannelId() {
		// Worked example: packageId 12310500 gives 12310500 % 100000 = 10500, then 10500 / 100 =
		// 105, then 105 - 100 = 5. With no plugin, packageId is 0, which gives -100 and is clamped
		// to 0 below.
		int packageId = getPackageId();
		int channelId = packageId % 100000 / 100 - 100;
		if (channelId < 0) {
			Log.w(TAG, String.format("Set invalid channel id to 0:%s",
					channelId));
			channelId = 0;
		}
		return channelId;
	}

	/**
	 * 初始化SDK插件
	 * 
	 * @param appContext
	 *            Application上下文
	 */
	public void InitPlugin(Application appContext) {
		try {
			// Read first so that debugLog output is already on during the rest of plugin setup.
			// Only a meta-data value of 1 turns it on.
			debugMode = MangoUtil.getIntMetaData(appContext, DEBUG_MODE) == 1;
			InputStream is = appContext.getAssets().open("mango_channel.xml");
			getPluginMap(is);
			is.close();
			// Derived from manifest meta-data rather than from the plugin, because the plugin does
			// not exist yet at this point.
			int channelId = getChannelIdByPackageId(MangoUtil.getIntMetaData(
					appContext, "packageId"));
			// If the XML has no entry for this channel, this returns null. The next line then
			// throws into the catch, leaving plugin null. Every later plugin call then throws and
			// is caught.
			ChannelInfo channelInfo = pluginMap.get(channelId);
			scaleSplashImage = channelInfo.isScaleSplashImage();
			String pluginName = MangoUtil.toValidString(channelInfo.getName());
			// With a channel name X, the class looked up is com.syroro.mangosdk.plugins.X, built
			// from this class's own package name.
			String pluginClassName = String.format("%s.plugins.%s", getClass()
					.getPackage().getName(), pluginName);
			debugLog(TAG, String.format("plugin class name:%s", pluginClassName));
			Class<?> pluginClass = Class.forName(pluginClassName);
			// Class.newInstance needs an accessible no-argument constructor. The class must also
			// extend or implement MangoPlugin, or the cast throws into the catch.
			plugin = (MangoPlugin) pluginClass.newInstance();
			plugin.onNewInstance(appContext);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.format("Init plugin exception:%s",
					MangoUtil.toValidString(e.getMessage())));
		}
	}

	/**
	 * Does nothing when InitPlugin failed, so InitPlugin has to run before this.
	 */
	void onApplicationCreate(Application appContext) {
		if (plugin != null) {
			plugin.onApplicationCreate(appContext);
		}
	}

	public void setUserListener(Activity activity, UserListener listener) {
		debugLog(TAG, String.format("%s setUserListener",
				getActivityName(activity)));
		if (activity == null || listener == null) {
			showError("无效的参数");
			return;
		}
		this.userActivity = activity;
		this.userCallback = listener;
	}

	/**
	 * 初始化SDK
	 */
	public void init(Activity activity, InitCallback initCallback) {
		debugLog(TAG, String.format("%s init", getActivityName(activity)));
		if (activity == null || initCallback == null) {
			showError("无效的参数");
			return;
		}
		this.initActivity = activity;
		this.initCallback = initCallback;
		// First call, or first call after releaseResource: start at the status request. Otherwise
		// resume at the private init(), which may skip the network entirely.
		if (!hasGetGameStatus) {
			String data = String.format("packageId=%s", getPackageId());
			MangoHttp.sendHttpRequest(SDK_SERVER_URL + COMMAND_STATUS, "POST",
					data, onGetGameStatus);
		} else {
			init();
		}
	}

	/**
	 * 显示开屏
	 */
	void splash(Activity activity, SplashCallback splashCallback) {
		debugLog(TAG, String.format("%s splash", getActivityName(activity)));
		if (activity == null || splashCallback == null) {
			showError("无效的参数");
			return;
		}
		this.splashActivity = activity;
		this.splashCallback = splashCallback;
		// The plugin is expected to call onSplashFinish when done. An exception here is only
		// printed, so the splash callback would never fire.
		runOnUiThread(splashActivity, new Runnable() {
			public void run() {
				try {
					plugin.splash(splashActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 渠道登陆
	 */
	public void login(Activity activity, Object customData) {
		debugLog(TAG, String.format("%s login", getActivityName(activity)));
		if (activity == null) {
			showError("无效的参数");
			return;
		}
		// Checked before anything else, because every login result is delivered through
		// userCallback.
		if (!hasSetUserCallback()) {
			showError("尚未设置用户回调");
			return;
		}
		// Stored before the init check so that even the "not initialized" failure hands the
		// caller's data back through onLoginFailed.
		customLoginData = customData;
		if (!isInit()) {
			onLoginFailed(activity, "尚未初始化");
			return;
		}
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				try {
					plugin.login(context);
				} catch (Exception e) {
					e.printStackTrace();
					onLoginFailed(context,
							MangoUtil.toValidString(e.getMessage()));
				}
			}
		});
	}

	/**
	 * 渠道注销
	 */
	public void logout(Activity activity, Object customData) {
		debugLog(TAG, String.format("%s logout", getActivityName(activity)));
		if (activity == null) {
			showError("无效的参数");
			return;
		}
		if (!hasSetUserCallback()) {
			showError("尚未设置用户回调");
			return;
		}
		// Unlike login, logout does not require init. Plugin failures are only printed, and no
		// callback is sent.
		customLogoutData = customData;
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				try {
					plugin.logout(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 支付 */
	public void pay(Activity activity, MGPayParams payParams,
			PayCallback payCallback) {
		debugLog(TAG, String.format("%s pay", getActivityName(activity)));
		if (activity == null || payCallback == null) {
			showError("无效的参数");
			return;
		}
		// Stored before validation so that every failure branch below can reach payCallback on
		// this activity.
		this.payActivity = activity;
		this.payCallback = payCallback;
		if (!isLogin()) {
			onPayFailed("尚未登录");
			return;
		}
		if (payParams == null) {
			onPayFailed("无效的参数");
			return;
		}
		debugLog(TAG, payParams.toJson());
		String error = payParams.checkValid();
		if (!TextUtils.isEmpty(error)) {
			onPayFailed(error);
			return;
		}
		// Saved only after validation passes, because callChannelPay later reads this field rather
		// than a parameter.
		this.payParams = payParams;
		try {
			int packageId = getPackageId();
			JSONObject exDataObject = new JSONObject();
			exDataObject.put("packageId", packageId);
			exDataObject.put("amount", payParams.getTotalPrice());
			exDataObject.put("orderId", payParams.getOrderId());
			exDataObject.put("productId", payParams.getGoodsId());
			exDataObject.put("appExInfo", payParams.getCustomData());
			String orderId = payParams.getOrderId();
			String exInfo = exDataObject.toString();
			// The signed string is exInfo=<json>&orderId=<id>&packageId=<n> with appSecret
			// appended with no separator, then hashed with MD5. The signature covers the raw JSON.
			// Only the posted copy is URL-encoded on the next lines, so this order must be kept.
			String sign = String.format(
					"exInfo=%s&orderId=%s&packageId=%s%s", exInfo, orderId,
					packageId, appSecret);
			sign = MangoUtil.getMd5(sign);
			exInfo = URLEncoder.encode(exInfo, "utf-8");
			String postData = String.format(
					"packageId=%s&orderId=%s&exInfo=%s&sign=%s", packageId,
					orderId, exInfo, sign);
			// The request goes to the pay server address from the status response, so pay only
			// works after init has reached that stage.
			MangoHttp.sendHttpRequest(payUrl + COMMAND_CUSTOM, "POST", postData,
					onPayResponse);
		} catch (Exception e) {
			e.printStackTrace();
			onPayFailed(MangoUtil.toValidString(e.getMessage()));
		}
	}

	/**
	 * 上传游戏数据
	 */
	public void submitData(Activity activity, final MangoGameData gameData) {
		debugLog(TAG, String.format("%s submitData", getActivityName(activity)));
		if (activity == null || gameData == null) {
			showError("无效的参数");
			return;
		}
		debugLog(TAG, gameData.toJson());
		final String error = gameData.checkValid();
		if (!TextUtils.isEmpty(error)) {
			showError(error);
			// For package ids whose decimal form ends in 10100, the validation error is also shown
			// to the user as a toast, besides the log line.
			if (isFtxSDK()) {
				runOnUiThread(activity, new Runnable() {
					public void run() {
						Toast.makeText(activity, error, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return;
		}
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				try {
					// The data is stored on the plugin before submitting, so the plugin keeps the
					// latest values even if submitData throws.
					plugin.setGameData(gameData);
					plugin.submitData(context, gameData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 退出游戏
	 */
	public void exit(Activity activity, ExitCallback exitCallback) {
		debugLog(TAG, String.format("%s exit", getActivityName(activity)));
		if (activity == null || exitCallback == null) {
			showError("无效的参数");
			return;
		}
		this.exitActivity = activity;
		this.exitCallback = exitCallback;
		runOnUiThread(exitActivity, new Runnable() {
			public void run() {
				try {
					// An uninitialized plugin has nothing of its own to show on exit, so the game
					// exits directly. An exception also falls back to a direct game exit, so
					// exitCallback still receives a result.
					if (plugin.isInit()) {
						plugin.exit(exitActivity);
					} else {
						onGameExit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onGameExit();
				}
			}
		});
	}

	/**
	 * 释放资源
	 */
	public void releaseResource(Activity activity) {
		debugLog(TAG,
				String.format("%s releaseResource", getActivityName(activity)));
		if (activity == null) {
			showError("无效的参数");
			return;
		}
		// Clearing both flags makes the next init redo both server requests rather than reuse the
		// cached addresses and parameters.
		this.hasGetGameStatus = false;
		this.hasGetServerData = false;
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				try {
					plugin.releaseResource(context);
					// The plugin's state flags are reset after its own release, so isInit and
					// isLogin report false afterwards and login and pay are refused until init
					// runs again.
					plugin.setIsInit(false);
					plugin.setIsLogin(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 在Activity中重载OnCreate函数时调用此函数
	 */
	public void onCreate(Activity activity) {
		debugLog(TAG, String.format("%s onCreate", getActivityName(activity)));
		try {
			// The lifecycle forwarders below all work the same way: call the plugin directly on
			// the caller's thread and only print exceptions, including the one raised when
			// InitPlugin left plugin null.
			plugin.onCreate(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnStop函数时调用此函数
	 */
	public void onStop(Activity activity) {
		debugLog(TAG, String.format("%s onStop", getActivityName(activity)));
		try {
			plugin.onStop(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnDestroy函数时调用此函数
	 */
	public void onDestroy(Activity activity) {
		debugLog(TAG, String.format("%s onDestroy", getActivityName(activity)));
		try {
			plugin.onDestroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnResume函数时调用此函数
	 */
	public void onResume(Activity activity) {
		debugLog(TAG, String.format("%s onResume", getActivityName(activity)));
		try {
			plugin.onResume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnPause函数时调用此函数
	 */
	public void onPause(Activity activity) {
		debugLog(TAG, String.format("%s onPause", getActivityName(activity)));
		try {
			plugin.onPause(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnStart函数时调用此函数
	 */
	public void onStart(Activity activity) {
		debugLog(TAG, String.format("%s onStart", getActivityName(activity)));
		try {
			plugin.onStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnRestart函数时调用此函数
	 */
	public void onRestart(Activity activity) {
		debugLog(TAG, String.format("%s onRestart", getActivityName(activity)));
		try {
			plugin.onRestart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnNewIntent函数时调用此函数
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		debugLog(TAG,
				String.format("%s onNewIntent", getActivityName(activity)));
		try {
			plugin.onNewIntent(activity, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity中重载OnActivityResult函数时调用此函数
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		debugLog(TAG,
				String.format("%s onActivityResult", getActivityName(activity)));
		try {
			plugin.onActivityResult(activity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sdk显示错误信息
	 */
	void showError(String error) {
		Log.e(TAG, error);
	}

	/**
	 * sdk显示log
	 */
	void debugLog(String tag, String msg) {
		// Logging depends on the debugMode meta-data read in InitPlugin. Before that call, nothing
		// is logged.
		if (debugMode) {
			Log.i(tag, msg);
		}
	}

	/**
	 * sdk获取屏幕方向
	 */
	boolean isLandscape() {
		// Defaults to portrait (false) when no plugin was loaded.
		return plugin == null ? false : plugin.isLandscape();
	}

	boolean isScaleSplashImage() {
		return scaleSplashImage;
	}

	boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * 用户初始化回调
	 */
	void onInitSucceed() {
		debugLog(TAG,
				String.format("%s onInitSucceed", getActivityName(initActivity)));
		// The callback is posted to initActivity. If init was never accepted, that activity is
		// null, and runOnUiThread drops the call after printing the exception.
		runOnUiThread(initActivity, new Runnable() {
			public void run() {
				initCallback.onInitSucceed();
			}
		});
	}

	void onInitFailed(final String message) {
		debugLog(
				TAG,
				String.format("%s onInitFailed:%s",
						getActivityName(initActivity), message));
		runOnUiThread(initActivity, new Runnable() {
			public void run() {
				initCallback.onInitFailed(message);
			}
		});
	}

	/**
	 * sdk用户闪屏回调
	 */
	void onSplashFinish() {
		debugLog(
				TAG,
				String.format("%s onSplashFinish",
						getActivityName(splashActivity)));
		runOnUiThread(splashActivity, new Runnable() {
			public void run() {
				splashCallback.onSplashFinish();
			}
		});
	}

	/**
	 * 用户登陆回调
	 */
	void onLoginSucceed(Activity activity, final UserInfo userInfo) {
		// The plugin may pass null. Results then go to the activity registered through
		// setUserListener.
		if (activity == null) {
			activity = userActivity;
		}
		debugLog(
				TAG,
				String.format("%s onLoginSucceed", getActivityName(activity)));
		debugLog(TAG, userInfo.toJson());
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				// customLoginData is read when the runnable executes, so it holds whatever the
				// most recent login call stored.
				userCallback.onLoginSucceed(userInfo, customLoginData);
			}
		});
	}

	void onLoginFailed(Activity activity, final String message) {
		if (activity == null) {
			activity = userActivity;
		}
		debugLog(
				TAG,
				String.format("%s onLoginFailed:%s",
						getActivityName(activity), message));
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				userCallback.onLoginFailed(message, customLoginData);
			}
		});
	}

	/**
	 * 用户注销回调
	 */
	void onLogout(Activity activity) {
		if (activity == null) {
			activity = userActivity;
		}
		debugLog(TAG, String.format("%s onLogout", getActivityName(activity)));
		final Activity context = activity;
		runOnUiThread(context, new Runnable() {
			public void run() {
				// Returns the data from the most recent logout call. If the plugin reports a
				// logout before any logout call, this is null.
				userCallback.onLogout(customLogoutData);
			}
		});
	}

	/**
	 * 支付直接成功回调
	 */
	void onPaySucceed() {
		debugLog(TAG, String.format("%s onPaySucceed", getActivityName(payActivity)));
		// Uses the activity and callback from the latest pay call, so overlapping payments report
		// to the newest caller.
		runOnUiThread(payActivity, new Runnable() {
			public void run() {
				payCallback.onPaySucceed();
			}
		});
	}

	/**
	 * 支付直接失败回调
	 */
	void onPayFailed(final String message) {
		debugLog(
				TAG,
				String.format("%s onPayFailed:%s", getActivityName(payActivity),
						message));
		runOnUiThread(payActivity, new Runnable() {
			public void run() {
				payCallback.onPayFailed(message);
			}
		});
	}

	/**
	 * 退出回调：游戏退出
	 */
	void onGameExit() {
		debugLog(
				TAG,
				String.format("%s onGameExit", getActivityName(exitActivity)));
		runOnUiThread(exitActivity, new Runnable() {
			public void run() {
				exitCallback.onGameExit();
			}
		});
	}

	/**
	 * 退出回调：渠道退出
	 */
	void onChannelExit() {
		debugLog(TAG,
				String.format("%s onChannelExit", getActivityName(exitActivity)));
		runOnUiThread(exitActivity, new Runnable() {
			public void run() {
				exitCallback.onChannelExit();
			}
		});
	}

	/**
	 * 判断用户回调函数是否被设置
	 */
	private boolean hasSetUserCallback() {
		// The common guard for login and logout.
		return userActivity != null && userCallback != null;
	}

	/**
	 * 调用渠道的初始化函数
	 */
	private void callChannelInit() {
		debugLog(TAG,
				String.format("%s callChannelInit", getActivityName(initActivity)));
		runOnUiThread(initActivity, new Runnable() {
			public void run() {
				try {
					// Runs on the UI thread because channel init code usually touches views. A
					// throw is turned into onInitFailed so initCallback always receives a result.
					plugin.init(initActivity);
				} catch (Exception e) {
					e.printStackTrace();
					onInitFailed(MangoUtil.toValidString(e.getMessage()));
				}
			}
		});
	}

	/**
	 * 调用渠道的支付函数
	 */
	private void callChannelPay() {
		debugLog(TAG,
				String.format("%s callChannelPay", getActivityName(payActivity)));
		runOnUiThread(payActivity, new Runnable() {
			public void run() {
				try {
					// Uses the fields stored by pay, not values captured at request time. A second
					// pay before the server answers replaces them.
					plugin.pay(payActivity, payParams);
				} catch (Exception e) {
					e.printStackTrace();
					onPayFailed(MangoUtil.toValidString(e.getMessage()));
				}
			}
		});
	}

	/**
	 * 在主线程中运行代码
	 */
	private void runOnUiThread(Activity activity, Runnable runnable) {
		try {
			// A null activity throws here and is caught, so the runnable is silently dropped
			// instead of crashing the caller.
			activity.runOnUiThread(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second stage of init. The parameters request goes only once per init cycle, and after that
	 * the channel init is called directly.
	 */
	private void init() {
		String data = String.format("packageId=%s", getPackageId());
		if (!hasGetServerData) {
			MangoHttp.sendHttpRequest(initUrl + COMMAND_INIT, "POST", data,
					onInitResponse);
		} else {
			callChannelInit();
		}
	}

	/**
	 * 从packageId中获取渠道id
	 */
	private int getChannelIdByPackageId(int packageId) {
		int channelId = 0;
		try {
			String packageIdStr = String.valueOf(packageId);
			// Worked example: packageId 12310500 becomes "12310500". Characters 3 to 5 are "105",
			// which gives 5. Ids with fewer than six digits throw here and give 0.
			channelId = Integer.parseInt(packageIdStr.substring(3, 6)) - 100;
		} catch (Exception e) {
			Log.e(TAG, String.format("Get channelId exception:%s, packageId:%s",
					MangoUtil.toValidString(e.getMessage()), packageId));
		}
		return channelId;
	}

	/**
	 * 从xml文件中读取配置，并存于SparseArray<ChannelInfo>中，以加速后期渠道查询
	 */
	private void getPluginMap(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A parse error stops parsing at that point. Entries already put in the map stay, and
			// any channels after it are missing.
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 获取结点类型，参见getEventType函数的返回值
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 获取结点名称，参见getName函数的返回值
					String tagName = parser.getName();
					if (tagName.equals(CHANNEL)) {
						// 通过属性下标获取属性值
						String cpValue = parser.getAttributeValue(0);
						String pluginName = parser.getAttributeValue(1);
						boolean isScaleBitmap = false;
						// The optional third attribute enables splash scaling only when it is
						// exactly "true". A later duplicate key replaces an earlier entry.
						if (parser.getAttributeCount() >= 3) {
							isScaleBitmap = parser.getAttributeValue(2).equals(
									"true");
						}
						pluginMap
								.put(Integer.parseInt(cpValue), new ChannelInfo(
										pluginName, isScaleBitmap));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.format("Parse channel exception:%s",
					MangoUtil.toValidString(e.getMessage())));
		}
	}

	/**
	 * 获取Activity名称
	 */
	private String getActivityName(Activity activity) {
		if (activity == null) {
			return "null activity";
		}
		String className = activity.getClass().getName();
		// Returns the simple class name. For a class with no package, lastIndexOf gives -1 and the
		// whole name is returned.
		int index = className.lastIndexOf(".");
		return className.substring(index + 1);
	}

	private int getPackageId() {
		// Zero before InitPlugin succeeds. Both channel-id helpers and the request bodies then see
		// packageId 0.
		return plugin == null ? 0 : plugin.getPackageId();
	}

	private boolean isFtxSDK() {
		boolean result = false;
		if (plugin != null) {
			String packageId = String.valueOf(plugin.getPackageId());
			// Checks that the decimal id ends in 10100. For example, 12310100 gives "12310100",
			// where lastIndexOf finds index 3, equal to the length 8 minus 5.
			if (packageId.lastIndexOf("10100") == packageId.length() - 5) {
				result = true;
			}
		}
		return result;
	}

	private boolean isInit() {
		// Reads init state from the plugin, which sets it. releaseResource clears it.
		return (plugin == null) ? false : plugin.isInit();
	}

	private boolean isLogin() {
		return (plugin == null) ? false : plugin.isLogin();
	}
}
