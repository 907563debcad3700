/*
 * Connects the game client's commands to MangoSdk. GameClient's handler calls login, logout, pay,
 * submitRoleInfo and the rest here; each turns the game's context string into SDK calls, and the
 * SDK callbacks answer through GameClient's on... methods. onCreate reads a game id and a channel
 * id, which later tag login contexts, payment data and the SDK name. It registers the user
 * listener before requesting init. Every activity lifecycle event is also forwarded to the SDK.
 */
package com.jallevio.ftx;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.syroro.javagame.R;
import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoGameData;
import com.syroro.mangosdk.MangoSdk;
import com.syroro.mangosdk.UserInfo;
import com.syroro.mangosdk.callback.ExitCallback;
import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;
import com.syroro.mangosdk.callback.UserListener;
import com.jallevio.gameclient.GameClient;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game client's commands to MangoSdk. m_isLogining and m_isLogin are kept in step
 * with the SDK's user callbacks.
 */
public class GameClientActivity extends GameClient {
	/**
	 * Set by login() and cleared by each of the three user callbacks; while it is true, further
	 * login requests are dropped.
	 */
	private boolean m_isLogining = false;
	/**
	 * True from onLoginSucceed until onLogout; login() uses it to sign the current user out before
	 * starting a new login.
	 */
	private boolean m_isLogin =false;
	private String m_gid ;
	private String m_pid ;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取游戏id
		m_gid = this.getResources().getString(R.string.gid);
		//获取渠道包id
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The channel id comes from the manifest meta-data int packageId, e.g. 5 becomes "5". A
		// missing key reads as 0, giving "0".
		Bundle bundle = appInfo.metaData;
		m_pid = bundle.getInt("packageId") + "";
		MangoSdk.getInstance().onCreate(this);
		setUserListener();
		InitSDK();
	}
	
	/**
	 * A failed init calls InitSDK again at once, so init is retried after every failure; the game
	 * is told nothing either way.
	 */
	private void InitSDK(){
		MangoSdk.getInstance().init(this, new InitCallback() {

			@Override
			public void onInitSucceed() {
			}

			@Override
			public void onInitFailed(String message) {
				InitSDK();
			}
		});
	}

	private String encode(String value) {
		String encodeStr = "";
		try {
			encodeStr = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
		}
		return encodeStr;
	}

	/**
	 * Writes each UTF-8 byte as lowercase hex without zero padding, so bytes 0x41 0x0A give "41a".
	 * The result holds only 0-9 and a-f, so it cannot break the hand-built JSON in onLoginSucceed.
	 */
	private String strToHex(String str) {
		byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
		String hexStr = "";
		for (int i = 0; i < bytes.length; i++) {
			int n = bytes[i] & 0x000000FF;
			String hex = Integer.toHexString(n);
			hexStr += hex;
		}

		return hexStr;
	}
	
	private void setUserListener(){
		MangoSdk.getInstance().setUserListener(this, new UserListener() {
			
			@Override
			public void onLogout(Object customData) {
				m_isLogining = false;
				m_isLogin =false;
				onBackToLogin();
			}
			
			@Override
			public void onLoginSucceed(UserInfo userInfo, Object obj) {
				m_isLogining=false;
				m_isLogin =true;
				userId = userInfo.getUserId();
				// The token is built in two layers. Token and exInfo become hex (e.g. "ab" gives
				// "6162") and the package id is added. The whole inner JSON is then URL-encoded,
				// so its quotes appear as %22 and can sit inside the quoted token field of
				// szContext.
				String szToken = encode("{\"token\":\""+strToHex(userInfo.getToken())+"\",\"exInfo\":\""+strToHex(userInfo.getExInfo())+"\",\"pack\":\""+userInfo.getPackageId()+"\"}");
				String szContext="{\"username\":\""+userInfo.getUserId()+"\",\"token\":\""+szToken+"\",\"gid\":\""+m_gid+"\",\"pid\":\""+m_pid+"\"}";
				onLoginSuccess(szContext);		
			}
			
			@Override
			public void onLoginFailed(String reason, Object obj) {
				// Only the in-progress flag is cleared. No failure result reaches the game, and
				// m_isLogin keeps its earlier value.
				m_isLogining = false;
			}
		});
	}
	
	@Override
	protected void login(String context) {
		// If a user is already signed in, the SDK logout runs before the new login is requested.
		if (!m_isLogining) {
			m_isLogining = true;
			if (m_isLogin) {
				MangoSdk.getInstance().logout(this, "");
			}
			MangoSdk.getInstance().login(this, "");
		}
	}

	@Override
	protected void logout(String context) {	
		// The game's logout command exits through the SDK. Both the game and the channel exit
		// paths release SDK resources, post LOGOUT_SUCCESS and call exit(), so nothing happens
		// until the SDK calls back.
		MangoSdk.getInstance().exit(this, new ExitCallback() {				
			@Override
			public void onGameExit() {
				MangoSdk.getInstance().releaseResource(GameClientActivity.this);
				onLogoutSuccess();
	            exit();
			}			
			@Override
			public void onChannelExit() {
				MangoSdk.getInstance().releaseResource(GameClientActivity.this);
				onLogoutSuccess();
	            exit();
			}
		});		
	}

	private String createTestOrderId() {
		long ms = System.currentTimeMillis();
		// Math.random() lies in [0,1), so r is 1000 to 9999, giving ids such as "<ms>_4821".
		int r = (int) (1000 + Math.random() * (1000 * 9));

		return String.valueOf(ms) + "_" + String.valueOf(r);
	}

	@Override
	protected void pay(String context) {
		try {
			// Each key read with getString or getInt must be present. A missing or mistyped key
			// throws JSONException, which is only printed, so no pay result reaches the game.
			JSONObject data = new JSONObject(context);
			MGPayParams mgPayParams = new MGPayParams();

			mgPayParams.setOrderId(createTestOrderId());
			mgPayParams.setGoodsId(data.getString("producename"));
			mgPayParams.setGoodsName(data.getString("producedesc"));
			mgPayParams.setGoodsDes(data.getString("producedesc"));
			// The price is money times 100, e.g. money 6 gives 600 for an amount of 1.
			mgPayParams.setTotalPrice(data.getInt("money") * 100);
			mgPayParams.setAmount(1);
			mgPayParams.setCurrency(this.getResources().getString(R.string.zuanshi));
			// The userId is the accountname up to its '@': "abc@x" gives "abc". Without '@' it is
			// the whole accountname.
			String accountName = data.getString("accountname");
			int index = accountName.indexOf("@");
			userId = index < 0 ? accountName : accountName.substring(0, index);
			mgPayParams.setUserId(userId);
			JSONObject jCustomData = new JSONObject();
			jCustomData.put("accountName", data.getString("accountname"));
			jCustomData.put("charid", data.getString("charid"));
			jCustomData.put("chargeType", data.getString("chargetype"));
			jCustomData.put("gccid", data.getString("gccid"));
			jCustomData.put("channel", data.getString("channel"));
			jCustomData.put("gid", m_gid);
			jCustomData.put("pid", m_pid);
			if (data.has("context")) {
				jCustomData.put("context", data.getString("context"));
			} else {
				jCustomData.put("context", "");
			}
			jCustomData.put("productname", data.getString("producename"));
			mgPayParams.setCustomData(jCustomData.toString());
			MangoSdk.getInstance().pay(this, mgPayParams, new PayCallback() {

				@Override
				public void onPaySucceed() {
					showToast("已发起支付");

					onPaySuccess("已发起支付");
				}

				@Override
				public void onPayFailed(String message) {
					showToast(TextUtils.isEmpty(message) ? "支付失败" : message);
					// The qualified call reaches GameClient's onPayFailed and posts PAY_FAILED; a
					// bare call would resolve to this callback's own method. A null message
					// becomes an empty payload there.
					GameClientActivity.this.onPayFailed(message);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void queryWithSDK() {
		onWithSDK();
	}

	@Override
	protected void onGetSDKName(String context) {
		// The context argument is ignored. The name is the game id and channel id joined by "_",
		// e.g. "12" and "3" give "12_3".
		super.onGetSDKName(m_gid+"_"+m_pid);
	}

	@Override
	protected void submitRoleInfo(String context) {
		try {
			// Numeric fields arrive as JSON strings and go through Integer.parseInt. Any missing
			// key or bad number is swallowed below, so nothing is submitted that time.
			JSONObject data = new JSONObject(context);
			MangoGameData mgData = new MangoGameData();
			mgData.setType(Integer.parseInt(data.getString("type")));
			mgData.setRoleId(data.getString("charid"));
			mgData.setRoleName(data.getString("charname"));
			mgData.setRoleLevel(Integer.parseInt(data.getString("charlevel")));
			mgData.setZoneId(Integer.parseInt(data.getString("serverid")));
			mgData.setZoneName(data.getString("servername"));
			mgData.setBalance(Integer.parseInt(data.getString("balance")));
			mgData.setVipLevel(Integer.parseInt(data.getString("viplevel")));
			mgData.setRoleCreateTime(Integer.parseInt(data.getString("charcreatetime")));
			mgData.setRoleLevelChangeTime(Integer.parseInt(data.getString("curtime")));
			String strParty = data.getString("partyname");
			if (strParty.length() == 0 || strParty == null) {
				strParty = "无帮会";
			}
			mgData.setPartyName(strParty);
			MangoSdk.getInstance().submitData(this, mgData);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Each lifecycle override runs the activity's own handling first, then passes the same
		// event to the SDK.
		MangoSdk.getInstance().onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MangoSdk.getInstance().onDestroy(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MangoSdk.getInstance().onResume(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		MangoSdk.getInstance().onRestart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MangoSdk.getInstance().onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		MangoSdk.getInstance().onStart(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MangoSdk.getInstance().onNewIntent(this, intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MangoSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
