package com.syroro.mangosdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Mango plugin interface
 * <p>
 * Base for channel plugins. Subclasses implement the abstract channel calls and report results
 * through the onPlugin methods, which update state here before notifying MangoSdk.
 */
public abstract class MangoPlugin {
    protected static final String TAG = "MangoPlugin";

    private Activity currentActivity;
    private MangoGameData gameData;
    /**
     * One UserInfo is reused for the plugin's lifetime. Each login overwrites its fields instead
     * of creating a new object.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * Becomes true only through onPluginInitSucceed or setIsInit. An init failure leaves it
     * unchanged.
     */
    private boolean isInit = false;
    private boolean isLogin = false;
    private boolean isLandscape = false;
    private boolean isGameReleased = false;
    private String payCallbackUrl = "";

    /**
     * 初始化调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void init(Activity activity);

    /**
     * 登陆调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void login(Activity activity);

    /**
     * 注销调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void logout(Activity activity);

    /**
     * 退出调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void exit(Activity activity);

    /**
     * 启动闪屏时调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void splash(Activity activity);

    /**
     * 释放资源时调用的渠道方法
     *
     * @param activity 上下文
     */
    protected abstract void releaseResource(Activity activity);

    /**
     * 支付时调用的渠道方法
     *
     * @param activity     上下文
     * @param mgPayParams 支付参数
     */
    protected abstract void pay(Activity activity, MGPayParams mgPayParams);

    /**
     * 提交角色数据时调用的渠道方法
     *
     * @param activity     上下文
     * @param mangoGameData 角色数据
     */
    protected abstract void submitData(Activity activity, MangoGameData mangoGameData);

    /**
     * 获取渠道参数时调用的渠道方法
     *
     * @param mgParams 保存渠道参数
     */
    protected abstract boolean onGetParams(JSONObject mgParams);

    /**
     * 创建实例时被调用
     *
     * @param application Application
     */
    protected void onNewInstance(Application application) {
        // appId keeps the digits above the last five by integer division: 1234567890 / 100000 =
        // 12345.
        int packageId = MangoUtil.getIntMetaData(application, "packageId");
        int appId = packageId / 100000;
        userInfo.setPackageId(packageId);
        userInfo.setAppId(appId);
        // Only a value of 1 selects landscape. Any other value means portrait.
        isLandscape = MangoUtil.getIntMetaData(application, "landscape") == 1;
    }

    /**
     * 创建Application时被调用
     *
     * @param application Application
     */
    protected void onApplicationCreate(Application application) {
    }

    /**
     * Activity: onCreate
     *
     * @param activity 上下文
     */
    protected void onCreate(Activity activity) {
    }

    /**
     * Activity: onStop
     *
     * @param activity 上下文
     */
    protected void onStop(Activity activity) {
        // Clears only when the stopped activity is the current one. An older activity stopping
        // after a newer one resumed keeps the newer reference.
        if (null != currentActivity && currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Activity: onDestroy
     *
     * @param activity 上下文
     */
    protected void onDestroy(Activity activity) {
    }

    /**
     * Activity: onResume
     *
     * @param activity 上下文
     */
    protected void onResume(Activity activity) {
        // The last resumed activity is the fallback for callbacks that pass a null activity.
        currentActivity = activity;
    }

    /**
     * Activity: onPause
     *
     * @param activity 上下文
     */
    protected void onPause(Activity activity) {
    }

    /**
     * Activity: onStart
     *
     * @param activity 上下文
     */
    protected void onStart(Activity activity) {
    }

    /**
     * Activity: onRestart
     *
     * @param activity 上下文
     */
    protected void onRestart(Activity activity) {
    }

    /**
     * Activity: onNewIntent
     *
     * @param activity 上下文
     */
    protected void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Activity: onActivityResult
     *
     * @param activity 上下文
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * 闪屏结束时调用此方法
     */
    protected void onSplashFinish() {
        MangoSdk.getInstance().onSplashFinish();
    }

    /**
     * 渠道初始化成功时调用此方法
     */
    protected void onPluginInitSucceed() {
        isInit = true;
        // The released flag is copied into userInfo only here. A later setIsGameReleased does not
        // reach userInfo until the next init success.
        userInfo.setIsGameReleased(isGameReleased);
        MangoSdk.getInstance().onInitSucceed();
    }

    /**
     * 渠道初始化失败时调用此方法
     *
     * @param message 错误信息
     */
    protected void onPluginInitFailed(String message) {
        message = MangoUtil.toValidString(message);
        MangoSdk.getInstance().onInitFailed(message);
    }

    /**
     * 渠道登录成功时调用此方法
     *
     * @param activity 上下文,传null则使用currentActivity
     * @param token    登录校验的token
     * @param userId   用户id
     * @param userName 用户昵称
     * @param exInfo   扩展字段
     */
    protected void onPluginLoginSucceed(Activity activity, String token, String userId, String userName, String exInfo) {
        //初始化UserInfo
        isLogin = true;
        // Fields are stored before the SDK callback, so listeners reading userInfo see this
        // login's values.
        userInfo.setToken(MangoUtil.toValidString(token));
        userInfo.setUserId(MangoUtil.toValidString(userId));
        userInfo.setUserName(MangoUtil.toValidString(userName));
        userInfo.setExInfo(MangoUtil.toValidString(exInfo));

        //登录成功回调
        activity = (activity == null) ? currentActivity : activity;
        // The fallback currentActivity is itself null between onStop and the next onResume.
        MangoSdk.getInstance().onLoginSucceed(activity, userInfo);

        //显示浮层
        showFloatView();
    }

    /**
     * 渠道用户登录失败时调用此方法
     *
     * @param activity     上下文
     * @param errorMessage 错误信息
     */
    protected void onPluginLoginFailed(Activity activity, String errorMessage) {
        activity = (activity == null) ? currentActivity : activity;
        errorMessage = MangoUtil.toValidString(errorMessage);
        MangoSdk.getInstance().onLoginFailed(activity, errorMessage);
    }

    /**
     * 渠道注销成功时调用此方法
     *
     * @param activity 上下文,传null则使用currentActivity
     */
    protected void onPluginLogout(Activity activity) {
        //更新状态
        isLogin = false;

        //注销回调
        activity = (activity == null) ? currentActivity : activity;
        // isLogin is already false when the logout callback runs.
        MangoSdk.getInstance().onLogout(activity);

        //关闭浮层
        hideFloatView();
    }

    /**
     * 渠道支付成功时调用此方法
     */
    protected void onPluginPaySucceed() {
        MangoSdk.getInstance().onPaySucceed();
    }

    /**
     * 渠道支付失败时调用此方法
     */
    protected void onPluginPayFailed(String message) {
        message = MangoUtil.toValidString(message);
        MangoSdk.getInstance().onPayFailed(message);
    }

    /**
     * 渠道游戏退出时调用此方法
     */
    protected void onGameExit() {
        MangoSdk.getInstance().onGameExit();
    }

    /**
     * 渠道退出时调用此方法
     */
    protected void onChannelExit() {
        MangoSdk.getInstance().onChannelExit();
    }

    /**
     * Log some info when debugging
     *
     * @param logMessage Log message
     */
    protected void debugLog(String logMessage) {
        MangoSdk.getInstance().debugLog(TAG, logMessage);
    }

    /**
     * Show float view when login succeed
     */
    protected void showFloatView() {
    }

    /**
     * Hide float view when logout succeed
     */
    protected void hideFloatView() {
    }

    /**
     * Get Pay callback URL
     *
     * @return Pay callback URL
     */
    protected String getPayCallbackUrl() {
        return payCallbackUrl;
    }

    /**
     * Get role ID
     *
     * @return role ID
     */
    protected String getRoleId() {
        // These getters return "" or 0 until setGameData supplies data.
        return (null == gameData) ? "" : MangoUtil.toValidString(gameData.getRoleId());
    }

    /**
     * Get role Name
     *
     * @return role Name
     */
    protected String getRoleName() {
        return (null == gameData) ? "" : MangoUtil.toValidString(gameData.getRoleName());
    }

    /**
     * Get role Level
     *
     * @return role level
     */
    protected int getRoleLevel() {
        return (null == gameData) ? 0 : gameData.getRoleLevel();
    }

    /**
     * Get zone Id
     *
     * @return zone Id
     */
    protected int getZoneId() {
        return (null == gameData) ? 0 : gameData.getZoneId();
    }

    /**
     * Get zone Name
     *
     * @return zone Name
     */
    protected String getZoneName() {
        return (null == gameData) ? "" : MangoUtil.toValidString(gameData.getZoneName());
    }

    protected int getBalance() {
        return (null == gameData) ? 0 : gameData.getBalance();
    }

    protected int getVipLevel() {
        return (null == gameData) ? 0 : gameData.getVipLevel();
    }

    protected String getPartyName() {
        return (null == gameData) ? "" : MangoUtil.toValidString(gameData.getPartyName());
    }


    protected long getRoleCreateTime() {
        return (null == gameData) ? 0 : gameData.getRoleCreateTime();
    }

    protected long getRoleLevelChangeTime() {
        return (null == gameData) ? 0 : gameData.getRoleLevelChangeTime();
    }

    /**
     * Get screen Orient
     *
     * @return true means landscape orient,otherwise portrait orient
     */
    protected boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Get debug mode, from the debugMode meta-data
     *
     * @return true means debug mode
     */
    protected boolean isDebugMode() {
        return MangoSdk.getInstance().isDebugMode();
    }

    /**
     * Get package id
     *
     * @return package id
     */
    protected int getPackageId() {
        return userInfo.getPackageId();
    }

    /**
     * Get is init state
     *
     * @return is init
     */
    protected boolean isInit() {
        return isInit;
    }

    /**
     * Get is login state
     *
     * @return is login
     */
    protected boolean isLogin() {
        return isLogin;
    }

    /**
     * Get is game released state
     *
     * @return is game released
     */
    protected boolean isGameReleased() {
        return isGameReleased;
    }

    /**
     * Get current Activity
     *
     * @return current Activity
     */
    protected Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Fen to Yuan
     *
     * @param fenAmount Amount by Fen
     * @return Amount by Yuan
     */
    protected float fenToYuan(int fenAmount) {
        // Float division: 199 fen gives 1.99f. Large amounts lose precision in float.
        return (float) fenAmount / 100;
    }

    /**
     * Fen to Yuan
     *
     * @param fenAmount Amount by Fen
     * @return Amount by Yuan
     */
    protected String fenToYuanString(int fenAmount) {
        double amount = fenAmount;
        // Always two decimals and at least one integer digit: 5 gives "0.05" and 12345 gives
        // "123.45". Separators follow the default locale.
        DecimalFormat dFormat = new DecimalFormat("######0.00");
        return dFormat.format(amount / 100);
    }

    // Package-private setters below are meant to be called only from within the SDK package.

    /**
     * Set pay callback URL
     *
     * @param url Pay callback URL
     */
    void setPayCallbackUrl(String url) {
        payCallbackUrl = MangoUtil.toValidString(url);
    }

    /**
     * Set game data
     *
     * @param gameData Game data
     */
    void setGameData(MangoGameData gameData) {
        // Stored by reference, so later changes to the passed object show up in the getters above.
        this.gameData = gameData;
    }

    void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    void setIsGameReleased(boolean value) {
        this.isGameReleased = value;
    }
}
