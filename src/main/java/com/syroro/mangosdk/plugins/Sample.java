/*
 * Simulates a channel plugin, with AlertDialogs standing in for each channel screen. onGetParams
 * prepares two fixed accounts, and currentUserInfo tracks which one is logged in; login and
 * account switching alternate between them. Pay requires a login, valid params and the matching
 * server-side user id. Only then does it show a confirm dialog, and the final result comes from a
 * POST to a sample charge endpoint. A mock floating ImageView is attached to each non-splash
 * Activity on resume and detached on pause, tracked per Activity in floatViewMap.
 */
package com.syroro.mangosdk.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoGameData;
import com.syroro.mangosdk.MangoHttp;
import com.syroro.mangosdk.MangoPlugin;
import com.syroro.mangosdk.MangoSplashActivity;
import com.syroro.mangosdk.UserInfo;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Sample extends MangoPlugin {
	/**
	 * getCurrentUserId maps the client ids to these server ids, and pay compares the MGPayParams
	 * user id against the result.
	 */
	private static final String SERVER_USER_ID1 = "ftx_123"; // userId_123456在服务器端的ID
	private static final String USER_ID1 = "userId_123456"; // 用户ID1
	private static final String SERVER_USER_ID2 = "ftx_456"; // userId_654321在服务器端的ID
	private static final String USER_ID2 = "userId_654321"; // 用户ID2
	private static final String SDK_SERVER_URL = "https://portal.example:8080/sdk/"; // 正式环境
	/**
	 * getSamplePayUrl chooses between the two base URLs using isDebugMode.
	 */
	private static final String SDK_SERVER_URL_DEBUG = "https://stg.portal.example:8080/sdk/"; // 测试环境
	
	private UserInfo userInfo1 = new UserInfo();
	private UserInfo userInfo2 = new UserInfo();
	/**
	 * Points at userInfo1, userInfo2 or null; logout and releaseResource set it to null.
	 */
	private UserInfo currentUserInfo; // 当前登录的用户
	
	/**
	 * Keeps the exact view added to each Activity, so that view can be detached from its own
	 * window manager.
	 */
	private HashMap<Activity, FloatViewInfo> floatViewMap = new HashMap<Activity, FloatViewInfo>();
	
	@Override
	protected boolean onGetParams(JSONObject data) {
		//////////////////////////////////////////////////////////////////////////////
		// 此函数只是为了演示，以下userInfo只是为了测试登陆
		//////////////////////////////////////////////////////////////////////////////
		
		JSONObject exInfo = new JSONObject();
		try {
			exInfo.put("ex", "ex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The token contains reserved URL characters and a space, so it tests special characters
		// on their way to the login callback. userInfo2 gets no extension and keeps its empty
		// default.
		userInfo1.setToken("token_123456_特殊字符测试+ /?%#&=");
		userInfo1.setUserId(USER_ID1);
		userInfo1.setUserName("");
		userInfo1.setExInfo(exInfo.toString());

		userInfo2.setToken("token_654321");
		userInfo2.setUserId(USER_ID2);
		userInfo2.setUserName("测试用户名");

		// Starting on userInfo2 means the first login, through getAnotherUserInfo, hands out
		// userInfo1.
		currentUserInfo = userInfo2;
		
		return true;
	}

	@Override
	protected void init(final Activity activity) {
		// The dialog cannot be cancelled, so one of its two buttons must decide the init result.
		Dialog dialog = new AlertDialog.Builder(activity) 
			.setTitle("模拟用户初始化")
			.setCancelable(false) // 取消键无效
			.setMessage("模拟初始化成功?")
			.setPositiveButton("成功", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPluginInitSucceed();
				}
			}).setNegativeButton("失败", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPluginInitFailed("模拟初始化失败");
				}
			}).create();
		dialog.show();
	}

	@Override
	protected void splash(Activity activity) {
		onSplashFinish();
	}
	
	@Override
	protected void login(final Activity activity) {
		if (!isInit()) {
			onPluginLoginFailed(activity, "尚未初始化");
		}
		else {
			Dialog dialog = new AlertDialog.Builder(activity) 
				.setTitle("模拟登录")
				.setCancelable(false) // 取消键无效
				.setMessage("模拟登录成功?")
				.setPositiveButton("成功", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each successful login gives the other account than the current one.
						// currentUserInfo is updated only after success has been reported.
						UserInfo user = getAnotherUserInfo();
						onPluginLoginSucceed(activity, user.getToken(), user.getUserId(), 
								user.getUserName(), user.getExInfo());
						currentUserInfo = user;
					}
				}).setNeutralButton("失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPluginLoginFailed(activity, "模拟登录失败");
					}
				}).create();
			dialog.show();
		}
	}
	
	@Override
	protected void logout(Activity activity) {
		currentUserInfo = null;
		onPluginLogout(activity);
	}
	
	@Override
	protected void pay(final Activity activity, final MGPayParams payInfo) {
		if (!isLogin()) {
			onPluginPayFailed("尚未登录"); 
		}
		else {
			// An empty or null result means the params passed checkValid; otherwise the text is
			// used as the failure message.
			String errMsg = payInfo.checkValid();
			if (TextUtils.isEmpty(errMsg)) {
				// The pay user id must be the server id, not the client id. For example, with
				// userInfo1 logged in (USER_ID1), only SERVER_USER_ID1 is accepted.
				if (!payInfo.getUserId().equals(getCurrentUserId())) {
					onPluginPayFailed("错误的userId");
				}
				else {
					showPayDialog(activity, payInfo);
				}
			}
			else {
				onPluginPayFailed(errMsg);
			}
		}
	}

	@Override
	protected void submitData(Activity activity, MangoGameData data) {
		// Exit-type data only triggers a toast; every other type shows all of its fields for
		// manual checking.
		if (data.isExit()) {
			Toast.makeText(activity, "提交数据成功", Toast.LENGTH_SHORT).show();
		}
		else {
			showGameDataDialog(activity, data);
		}
	}
	
	@Override
	protected void exit(final Activity activity) {
		// "Yes" opens a second confirm dialog that may end in onChannelExit. "No" calls onGameExit
		// directly.
		Dialog dialog = new AlertDialog.Builder(activity) 
			.setTitle("退出游戏")
			.setCancelable(false) // 取消键无效
			.setMessage("渠道有退出界面?")
			.setPositiveButton("有", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showChannelExitDialog(activity);
				}
			}).setNegativeButton("没有", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onGameExit();
				}
			}).create();
		dialog.show();
	}
	
	@Override
	protected void releaseResource(Activity activity) {
		// 清除必要信息
		currentUserInfo = null;
		Toast.makeText(activity, "已释放资源", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onPause(Activity activity) {
		super.onPause(activity);
		// Detaching on every pause keeps the matching resume from stacking a second view on the
		// same Activity.
		removeFloatView(activity);
	}
	
	@Override
	protected void onResume(Activity activity) {
		super.onResume(activity);
		// The splash screen never gets a floating view.
		if (!(activity instanceof MangoSplashActivity)) {
			addFloatView(activity);
		}
	}
	
	private void requestPayServer(final Activity activity, final MGPayParams goods) {
		// 向服务器确认支付结果
		String params = String.format("orderid=%s", goods.getOrderId());
		MangoHttp.sendHttpRequest(getSamplePayUrl(), "POST", params, new MangoHttp.HttpCallback() {
			@Override
			public void onHttpResponse(String response) {
				// Only a response body that is exactly "success" counts as paid; any other body is
				// a failure.
				if ("success".equals(response)) {
					onPluginPaySucceed();
				}
				else {
					onPluginPayFailed("还是失败了，服务器问题");
				}
			}
		});
	}

	private void showPayDialog(final Activity activity, final MGPayParams goods) {
		StringBuilder sb = new StringBuilder();
		sb.append("orderId:" + goods.getOrderId())
			.append("\ngoodsId:" + goods.getGoodsId())
			.append("\ngoodsName:" + goods.getGoodsName())
			.append("\ngoodsDes:" + goods.getGoodsDes())
			.append("\ntotalPrice:" + goods.getTotalPrice())
			.append("\namount:" + goods.getAmount())
			.append("\ncurrency:" + goods.getCurrency())
			.append("\nuserId:" + goods.getUserId())
			.append("\ncustomData:" + goods.getCustomData());

		Dialog dialog = new AlertDialog.Builder(activity)
			.setTitle("请核对商品信息") // 标题
			.setCancelable(false) // 取消键无效
			.setMessage(sb.toString()) // 提示
			.setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing "paid" still defers to the server's answer before success is
					// reported.
					requestPayServer(activity, goods);
				}
			}).setNegativeButton("支付失败", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPluginPayFailed("");
				}
			}).create();
		dialog.show();
	}

	private void showChannelExitDialog(final Activity activity) {
		Dialog dialog = new AlertDialog.Builder(activity) 
			.setCancelable(false) // 取消键无效
			.setMessage("是否通过渠道的退出界面退出游戏？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only "yes" reports a channel exit. "No" just closes the dialog and nothing
					// is reported.
					onChannelExit();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		dialog.show();
	}
	
	private String getSamplePayUrl() {
		String url = isDebugMode() ? SDK_SERVER_URL_DEBUG : SDK_SERVER_URL;
		// Both base URLs end in a slash, so appending gives the path sdk/charge/sample on
		// whichever host was chosen.
		return new StringBuilder(url).append("charge/sample").toString();
	}
	
	private void showGameDataDialog(final Activity activity, final MangoGameData data) {
		StringBuilder sb = new StringBuilder();
		sb.append("type:" + data.getType())
			.append("\nroleId:" + data.getRoleId())
			.append("\nroleName:" + data.getRoleName())
			.append("\nroleLevel:" + data.getRoleLevel())
			.append("\nzoneId:" + data.getZoneId())
			.append("\nzoneName:" + data.getZoneName())
			.append("\nbalance:" + data.getBalance())
			.append("\nvipLevel:" + data.getVipLevel())
			.append("\npartyName:" + data.getPartyName())
			.append("\nroleCreateTime:" + data.getRoleCreateTime())
			.append("\nroleLevelChangeTime:" + data.getRoleLevelChangeTime());
			
		Dialog dialog = new AlertDialog.Builder(activity)
			.setTitle("请检查数据正确性") // 标题
			.setCancelable(false) // 取消键无效
			.setMessage(sb.toString()) // 提示
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); // 点击确定按钮，取消对话框
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Pairs the view with the WindowManager that added it, so removal goes through the same
	 * manager.
	 */
	class FloatViewInfo {
		private WindowManager wm;
		private ImageView iv;
		
		public FloatViewInfo(WindowManager wm, ImageView iv) {
			this.wm = wm;
			this.iv = iv;
		}
		
		public void removeFloatView() {
			wm.removeView(iv);
		}
	}
	
	private void addFloatView(final Activity activity) {
		// 模拟渠道浮窗
		Bitmap bitmap = getFloatViewBitmap(activity); // 生成bitmap
		// With no bitmap, no view or map entry is created, and the later removeFloatView does
		// nothing.
		if (bitmap != null) {
			ImageView iv = new ImageView(activity);
			iv.setImageBitmap(bitmap);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFloatViewDialog(activity);
				}
			});
			
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// The window wraps its content, takes no focus and is not touch-modal, so touches
			// outside the image go to the Activity below. The image sits on the start edge,
			// centred vertically.
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
			        WindowManager.LayoutParams.WRAP_CONTENT,
			        WindowManager.LayoutParams.WRAP_CONTENT, 
			        WindowManager.LayoutParams.TYPE_APPLICATION,
			        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
			        PixelFormat.TRANSLUCENT); //允许窗体透明
			wmParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL; //靠左，垂直居中
			wm.addView(iv, wmParams);
			
			FloatViewInfo info = new FloatViewInfo(wm, iv);
			// put replaces any earlier entry for this Activity.
			floatViewMap.put(activity, info);
		}
	}
	
	private void removeFloatView(final Activity activity) {
		FloatViewInfo info = floatViewMap.get(activity);
		if (info != null) {
			info.removeFloatView();
			floatViewMap.remove(activity);
		}
	}

	private Bitmap getFloatViewBitmap(final Activity activity) {
		Bitmap bitmap = null;
		try {
			// Any exception, such as a missing asset, is printed and leaves bitmap null.
			InputStream is = activity.getApplication().getAssets().open("float_view.png");
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (bitmap != null) {
			// Scaling to the bitmap's own width and height keeps its size unchanged.
			return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
		}
		else {
			return null;
		}
	}
	
	private void showFloatViewDialog(final Activity activity) {
		// The later setCancelable(true) overrides this false, so the back key can dismiss the
		// dialog.
		Dialog dialog = new AlertDialog.Builder(activity) 
			.setCancelable(false) // 取消键无效
			.setMessage("模拟渠道用户中心")
			.setPositiveButton("注销", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike logout, this leaves currentUserInfo set, so the next login or switch
					// still alternates away from the previous account.
					onPluginLogout(null);
				}
			})
			.setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switchAccount();
				}
			})
			.setCancelable(true).create();
		dialog.show();
	}
	
	private void switchAccount() {
		UserInfo user = getAnotherUserInfo();
		// Reported as a new login with no activity, and then recorded as the current user.
		onPluginLoginSucceed(null, user.getToken(), user.getUserId(), user.getUserName(), user.getExInfo());
		currentUserInfo = user;
	}

	private UserInfo getAnotherUserInfo() {
		// Compares references: null or userInfo2 gives userInfo1, and userInfo1 gives userInfo2.
		return currentUserInfo == userInfo1 ? userInfo2 : userInfo1;
	}
	
	private String getCurrentUserId() {
		if (currentUserInfo == null) {
			return "";
		}
		else {
			// USER_ID1 maps to SERVER_USER_ID1; any other id, including USER_ID2, maps to
			// SERVER_USER_ID2.
			return currentUserInfo.getUserId().equals(USER_ID1) ? SERVER_USER_ID1 : SERVER_USER_ID2;
		}
	}
}
