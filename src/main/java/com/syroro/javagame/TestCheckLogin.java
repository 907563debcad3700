package com.syroro.javagame;

import com.syroro.mangosdk.MangoHttp;
import com.syroro.mangosdk.UserInfo;

import java.net.URLEncoder;

/**
 * Demo login check: asks the SDK server whether the channel's user and token are valid.
 */
public class TestCheckLogin {
    private static final String CHECK_LOGIN_URL = "https://server.example:8080/sdk/checkLogin";

    /**
     * Posts packageId, userId and token to the server and hands the raw answer to the callback.
     */
    public static void checkLogin(UserInfo userInfo, final HttpCallback callback) {
        String data;
        try {
            data = String.format("packageId=%s&userId=%s&token=%s", userInfo.getPackageId(),
                    URLEncoder.encode(userInfo.getUserId(), "UTF-8"),
                    URLEncoder.encode(userInfo.getToken(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onHttpResponse("");
            return;
        }
        MangoHttp.sendHttpRequest(CHECK_LOGIN_URL, "POST", data, new MangoHttp.HttpCallback() {
            @Override
            public void onHttpResponse(String response) {
                callback.onHttpResponse(response);
            }
        });
    }
}
