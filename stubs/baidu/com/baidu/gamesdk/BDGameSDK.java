/*
 * Stand-in for the Baidu game SDK, which no registry serves: only the members that
 * com.syroro.mangosdk.plugins.Baidu calls. It signs no one in and takes no money.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

/**
 * Answers on the main looper, as the SDK does: init and login succeed (each login makes a new uid
 * and token), pay answers unpaid unless a test called setPaid(true), gameExit has no screen and
 * calls the listener at once. switchAccount() and invalidateSession() do what the SDK's own
 * window would, through the listeners the game set.
 */
public class BDGameSDK {
    private static final String TAG = "BDGameSDK";
    private static int loginCount = 0;
    private static String loginUid;
    private static String loginAccessToken;
    private static boolean paid = false;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;

    public static void initApplication(Application application) {
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> callback) {
        Log.i(TAG, "init appId " + setting.appId + ", " + setting.orientation);
        answer(callback, 0, "init succeeded", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void login(IResponse<Void> callback) {
        newLogin();
        answer(callback, 0, "login succeeded", null);
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView " + activity);
    }

    public static void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView " + activity);
    }

    public static void logout() {
        loginUid = null;
        loginAccessToken = null;
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> callback) {
        Log.i(TAG, "pay " + order + ", notify " + notifyUrl);
        if (paid) {
            answer(callback, 0, "paid", order);
        } else {
            answer(callback, -31, "unpaid", order);
        }
    }

    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onGameExit();
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /** Only a test's own call makes pay answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The SDK window's account switch: a new account is logged in. */
    public static void switchAccount() {
        newLogin();
        answer(changeAccountListener, 0, "account switched", null);
    }

    /** The SDK's session ends: the user is logged out. */
    public static void invalidateSession() {
        logout();
        answer(sessionInvalidListener, 0, "session invalid", null);
    }

    private static void newLogin() {
        loginCount++;
        loginUid = String.valueOf(100000 + loginCount);
        loginAccessToken = UUID.randomUUID().toString();
    }

    private static <T> void answer(final IResponse<T> callback, final int code, final String desc,
            final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResponse(code, desc, data);
            }
        });
    }
}
