/*
 * Demo game screen that drives the SDK singleton from six buttons and reports each SDK result as a
 * toast and a log line. onCreate wires the buttons, forwards onCreate, registers userListener and
 * then calls init; the init button can repeat init. A successful SDK login is passed with
 * checkLoginCallback to TestCheckLogin, and only a JSON reply with code 200 sets userId and
 * submits role data of type 1. userId is shared state that pay and submitData read and logout
 * clears. Exit, from its button or Back, ends either through the game's own dialog or through the
 * channel's confirmation, and both paths submit type 4, release the SDK and finish.
 */
package com.syroro.javagame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoGameData;
import com.syroro.mangosdk.MangoSdk;
import com.syroro.mangosdk.UserInfo;
import com.syroro.mangosdk.callback.ExitCallback;
import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;
import com.syroro.mangosdk.callback.UserListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Stays empty until the login check succeeds and becomes empty again after logout; pay sends
     * it unchanged, and submitData compares it to pick role values.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setButtonListener();

        // The listener fields used here are already assigned, because field initializers run
        // before onCreate; the SDK receives onCreate before the listener is registered and before
        // init.
        MangoSdk.getInstance().onCreate(this);
        // 初始化User监听器
        MangoSdk.getInstance().setUserListener(this, userListener);
        //初始化SDK
        MangoSdk.getInstance().init(this, initCallback);
    }

    /**
     * Each id must exist in activity_main, otherwise findViewById returns null and
     * setOnClickListener throws; all six buttons share buttonClickListener.
     */
    private void setButtonListener() {
        ArrayList<Integer> buttons = new ArrayList<Integer>();
        buttons.add(R.id.btn_init);
        buttons.add(R.id.btn_login);
        buttons.add(R.id.btn_logout);
        buttons.add(R.id.btn_pay);
        buttons.add(R.id.btn_submit);
        buttons.add(R.id.btn_exit);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = this.findViewById(buttons.get(i));
            button.setOnClickListener(buttonClickListener);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id; an id with no case does nothing.
            switch (view.getId()) {
                case R.id.btn_init:// 初始化
                    MangoSdk.getInstance().init(MainActivity.this, initCallback);
                    break;
                case R.id.btn_login: // 登陆
                    MangoSdk.getInstance().login(MainActivity.this, "自定义数据，在登录回调中原样返回");
                    break;
                case R.id.btn_logout: // 注销
                    MangoSdk.getInstance().logout(MainActivity.this, "自定义数据，在注销回调中原样返回");
                    break;
                case R.id.btn_pay: // 付款
                    pay();
                    break;
                case R.id.btn_submit: // 提交扩展数据(角色数据)
                    submitData(3);
                    break;
                case R.id.btn_exit: //退出
                    exit();
                    break;
            }
        }
    };

    private UserListener userListener = new UserListener() {
        @Override
        public void onLogout(Object customData) {
            // A null customData becomes an empty string, so the toast shows a blank second line
            // instead of the text null.
            if (null == customData) {
                customData = "";
            }

            showToast(String.format("用户已注销\n%s", (String) customData));
            // Clearing userId makes later pay and submitData calls send an empty user id and the
            // second set of role values.
            userId = "";
        }

        @Override
        public void onLoginSucceed(UserInfo userInfo, Object customData) {
            if (null == customData) {
                customData = "";
            }

            showToast(String.format("登录成功\n%s", (String) customData));
            // userId is not set here; only a code 200 reply in checkLoginCallback sets it and
            // enters the game.
            TestCheckLogin.checkLogin(userInfo, checkLoginCallback);
        }

        @Override
        public void onLoginFailed(String message, Object customData) {
            if (null == customData) {
                customData = "";
            }

            // Falls back to a fixed message when the SDK gives null or empty text.
            if (TextUtils.isEmpty(message)) {
                message = "登录失败";
            }

            showToast(String.format("%s\n%s", message, (String) customData));
        }
    };

    /**
     * 初始化回调
     */
    private InitCallback initCallback = new InitCallback() {
        @Override
        public void onInitSucceed() {
            showToast("初始化成功");
        }

        @Override
        public void onInitFailed(String message) {
            if (TextUtils.isEmpty(message)) {
                message = "初始化失败";
            }
            showToast(message);
        }
    };

    /**
     * 创建测试订单号
     */
    private String createTestOrderId() {
        // Ids differ only between calls made in different milliseconds; two calls in the same
        // millisecond give the same id.
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    /**
     * 支付接口
     */
    private void pay() {
        MGPayParams rmbPayParams = new MGPayParams();
        rmbPayParams.setOrderId(createTestOrderId());
        rmbPayParams.setGoodsId("1");
        rmbPayParams.setGoodsName("测试物品");
        rmbPayParams.setGoodsDes("用于支付测试");
        rmbPayParams.setTotalPrice(1);
        rmbPayParams.setAmount(1);
        rmbPayParams.setCurrency("金币");
        // Empty if no login check has succeeded yet.
        rmbPayParams.setUserId(userId);
        rmbPayParams.setCustomData("自定义支付数据_特殊字符测试+ /?%#&=");

        // onPaySucceed only reports that payment was started, as its toast says; a failure with no
        // text gets a fixed message.
        MangoSdk.getInstance().pay(this, rmbPayParams, new PayCallback() {
            @Override
            public void onPaySucceed() {
                showToast("已发起支付");
            }

            @Override
            public void onPayFailed(String message) {
                if (TextUtils.isEmpty(message)) {
                    message = "支付失败";
                }
                showToast(message);
            }
        });
    }

    /**
     * 退出接口
     */
    private void exit() {
        // Both callbacks end with the same shutdown steps: onGameExit reaches them only after the
        // dialog's confirm button, while onChannelExit runs them at once.
        MangoSdk.getInstance().exit(this, new ExitCallback() {
            @Override
            public void onGameExit() { // 显示游戏方退出界面
                showGameExitDialog();
            }

            @Override
            public void onChannelExit() { // 用户已在渠道退出界面确认退出
                //调退出角色接口
                submitData(4);
                //释放SDK
                MangoSdk.getInstance().releaseResource(MainActivity.this);
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each lifecycle override calls super first and then forwards the same event and arguments
        // to the SDK singleton.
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
    protected void onRestart() {
        super.onRestart();
        MangoSdk.getInstance().onRestart(this);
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

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it starts the same exit flow as the exit
        // button.
        this.exit();
    }

    private void showToast(String str) {
        // Every result message goes both to the debug log under TAG and to a short toast.
        Log.d(TAG, str);
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void showGameExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("确定退出游戏吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Confirming runs the same shutdown as onChannelExit; cancelling only
                        // dismisses the dialog and the game keeps running.
                        submitData(4);
                        MangoSdk.getInstance().releaseResource(MainActivity.this);
                        MainActivity.this.finish();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 进入游戏接口
     */
    private void enterGame() {
        // 提交登陆数据
        submitData(1);
    }

    /**
     * 提交角色数据
     *
     * @param type 数据类型
     */
    private void submitData(int type) {
        MangoGameData userData = new MangoGameData();
        // Callers pass 1 from enterGame, 3 from the submit button and 4 on either exit path.
        userData.setType(type);
        // Picks one of two fixed role id and name pairs by comparing userId with a fixed string;
        // an empty userId gets the second pair.
        userData.setRoleId(userId.equals("ftx_123") ? "123456" : "654321");
        userData.setRoleName(userId.equals("ftx_123") ? "古尔丹" : "杜隆坦");
        userData.setRoleLevel(99);
        userData.setZoneId(1);
        userData.setZoneName("暴风城");
        userData.setBalance(99999); // 测试代码
        userData.setVipLevel(10); // 测试代码
        userData.setPartyName("为了部落"); // 测试代码
        // Integer division turns milliseconds into whole seconds, so 1999 ms becomes 1.
        userData.setRoleCreateTime(System.currentTimeMillis() / 1000);

        MangoSdk.getInstance().submitData(this, userData);
    }

    //测试一下登陆校验CheckLogin
    private HttpCallback checkLoginCallback = new HttpCallback() {
        @Override
        public void onHttpResponse(String result) {
            Log.d(TAG, "check login result:" + result);

            try {
                //解析登陆校验结果
                JSONObject response = new JSONObject(result);

                // A body such as {"code":200,"data":{"userId":"abc"}} sets userId to abc and
                // submits type 1; any other code leaves userId unchanged and does not enter the
                // game.
                if (response.getInt("code") == 200) {
                    JSONObject data = response.getJSONObject("data");
                    userId = data.getString("userId");
                    //这里调用进入游戏接口
                    enterGame();
                }
            } catch (Exception e) {
                // Malformed JSON or a missing code, data or userId key throws here, so userId
                // stays as it was and the game is not entered.
                e.printStackTrace();
            }
        }
    };
}
