/*
 * Robolectric tests for the demo activity on the sample channel. Each test restarts the SDK,
 * builds MainActivity and presses its buttons, then answers the sample channel's dialogs and
 * checks the toasts and dialogs that follow. The login helper passes init, logs in and dismisses
 * the type 1 role dialog that follows a successful login.
 */
package com.syroro.javagame;

import static com.syroro.mangosdk.SdkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The demo app on the Sample channel, button by button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        restart(SAMPLE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        finishRequests();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private void login() throws Exception {
        passSampleInit();
        press(R.id.btn_login);
        waitForDialog("模拟登录");
        click("成功");
        waitForDialog("type:1");
        click("确定");
    }

    @Test
    public void startShowsSixButtonsAndInitsTheSdk() throws Exception {
        int[] ids = {R.id.btn_init, R.id.btn_login, R.id.btn_logout, R.id.btn_pay, R.id.btn_submit, R.id.btn_exit};
        String[] labels = {"初始化", "登录", "注销", "支付", "提交数据", "退出"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
        // Creating the activity starts init by itself, so the init prompt is already waiting;
        // failing it yields the failure toast.
        waitForDialog("模拟初始化成功?");
        click("失败");
        waitForToast("模拟初始化失败");
    }

    @Test
    public void initButtonInitsAgain() throws Exception {
        waitForDialog("模拟用户初始化");
        click("失败");
        press(R.id.btn_init);
        passSampleInit();
        waitForToast("初始化成功");
    }

    @Test
    public void loginIsCheckedAtTheServerAndEntersTheGame() throws Exception {
        press(R.id.btn_login);
        // Login before init is refused, and the custom data given at login is echoed on the second
        // line of every login toast.
        waitForToast("尚未初始化\n自定义数据，在登录回调中原样返回");
        passSampleInit();
        press(R.id.btn_login);
        waitForDialog("模拟登录");
        click("失败");
        waitForToast("模拟登录失败\n自定义数据，在登录回调中原样返回");
        press(R.id.btn_login);
        click("成功");
        waitForToast("登录成功\n自定义数据，在登录回调中原样返回");
        // A successful login is followed by role data of type 1 that carries the logged-in roleId
        // 123456.
        String roleData = String.valueOf(shadowOf(waitForDialog("type:1")).getMessage());
        assertTrue(roleData, roleData.contains("roleId:123456"));
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        login();
        press(R.id.btn_logout);
        waitForToast("用户已注销\n自定义数据，在注销回调中原样返回");
        press(R.id.btn_submit);
        // After logout, the role data falls back to roleId 654321, which shows that the user was
        // cleared.
        waitForDialog("roleId:654321");
    }

    @Test
    public void payNeedsLoginThenGoesThroughTheServerAndThePortal() throws Exception {
        press(R.id.btn_pay);
        // Pay is refused until login; after that, the order dialog carries userId ftx_123, and its
        // two buttons lead to the started toast or the failed toast.
        waitForToast("尚未登录");
        login();
        press(R.id.btn_pay);
        String order = String.valueOf(shadowOf(waitForDialog("请核对商品信息")).getMessage());
        assertTrue(order, order.contains("userId:ftx_123"));
        click("支付成功");
        waitForToast("已发起支付");
        press(R.id.btn_pay);
        waitForDialog("请核对商品信息");
        click("支付失败");
        waitForToast("支付失败");
    }

    @Test
    public void submitShowsTheRoleData() throws Exception {
        passSampleInit();
        press(R.id.btn_submit);
        // Submit works without a login and shows role data of type 3.
        waitForDialog("type:3");
    }

    @Test
    public void exitThroughTheChannelOrTheGamesDialog() throws Exception {
        passSampleInit();
        press(R.id.btn_exit);
        waitForDialog("渠道有退出界面?");
        click("没有");
        waitForDialog("确定退出游戏吗？");
        click("取消");
        // Cancelling the game's own exit dialog leaves the activity running, and the back key
        // starts the same exit flow again.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        waitForDialog("渠道有退出界面?");
        click("有");
        waitForDialog("是否通过渠道的退出界面退出游戏？");
        click("是");
        waitForToast("已释放资源");
        // Exiting through the channel's screen shows the resource-release toast and then finishes
        // the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatViewOpensTheUserCentre() throws Exception {
        login();
        View floatView = sampleFloatView(activity);
        floatView.performClick();
        waitForDialog("模拟渠道用户中心");
        click("注销");
        // Logout from the user centre carries no custom data, so the toast's second line is empty;
        // switching account later leads to role data for 654321 again.
        waitForToast("用户已注销\n");
        floatView.performClick();
        waitForDialog("模拟渠道用户中心");
        click("切换账号");
        waitForDialog("roleId:654321");
    }
}
