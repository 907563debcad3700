/*
 * Robolectric tests that drive MangoSdk through its public calls as a game would and check what
 * comes back. Each callback appends one string to a shared event list, and the tests compare that
 * list, the latest dialog or the latest toast with what they expect. setUp rebuilds the SDK for
 * the Sample package with a fresh activity. tearDown waits until no server request is in flight,
 * so no answer reaches the next test. Server answers arrive from other threads, so the tests call
 * waitFor or settle, which run the main looper, before they read results.
 */
package com.syroro.mangosdk;

import static com.syroro.mangosdk.SdkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;
import com.syroro.mangosdk.callback.UserListener;
import com.syroro.mangosdk.plugins.Baidu;
import com.syroro.mangosdk.plugins.Sample;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MangoSdk's own rules, called as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MangoSdkTest {
    /**
     * Callbacks append strings in the order they run, and the assertions compare the whole list,
     * so an extra, missing or reordered callback fails the test; a concurrent list lets the
     * waitFor lambdas read it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private MangoSdk sdk;
    private Activity activity;

    private final InitCallback initCallback = new InitCallback() {
        public void onInitSucceed() {
            events.add("init");
        }

        public void onInitFailed(String message) {
            events.add("init failed " + message);
        }
    };
    private final UserListener userListener = new UserListener() {
        // Gives strings such as "login userId_123456 data": the channel user id, then the
        // customData passed to login.
        public void onLoginSucceed(UserInfo userInfo, Object customData) {
            events.add("login " + userInfo.getUserId() + " " + customData);
        }

        public void onLoginFailed(String message, Object customData) {
            events.add("login failed " + message);
        }

        public void onLogout(Object customData) {
            events.add("logout");
        }
    };
    private final PayCallback payCallback = new PayCallback() {
        public void onPaySucceed() {
            events.add("paid");
        }

        public void onPayFailed(String message) {
            events.add("pay failed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // restart clears MangoSdk's static instance and reruns Application.onCreate with packageId
        // 10010100, so each test begins uninitialized and logged out.
        sdk = restart(SAMPLE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        finishRequests();
    }

    @Test
    public void channelAndPluginComeFromPackageIdAndChannelXml() throws Exception {
        // Sample's packageId 10010100 gives channel 1; restarting with Baidu's 10010200 gives
        // channel 2 and a Baidu plugin.
        assertEquals(1, sdk.getChannelId());
        assertTrue(plugin() instanceof Sample);
        sdk = restart(BAIDU);
        assertEquals(2, sdk.getChannelId());
        assertTrue(plugin() instanceof Baidu);
    }

    @Test
    public void nullArgumentsAndMissingUserListenerAreRefused() throws Exception {
        // Each call lacks an argument or a user listener, and the test expects a silent refusal:
        // no dialog and no callback at all, not even through the non-null callback.
        sdk.init(null, initCallback);
        sdk.init(activity, null);
        sdk.setUserListener(activity, null);
        sdk.login(activity, "data");
        sdk.submitData(activity, null);
        // settle runs the looper for about half a second, so a request started by mistake would
        // have time to answer.
        settle();
        assertNull(dialog());
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        sdk.setUserListener(activity, userListener);
        sdk.login(activity, "data");
        // There is no wait here, so the failure callback must run inside login itself.
        assertEquals(List.of("login failed 尚未初始化"), events);
    }

    @Test
    public void payNeedsLoginAValidOrderAndTheServersSign() throws Exception {
        sdk.setUserListener(activity, userListener);
        // A pay before login fails first, so "pay failed 尚未登录" comes ahead of "init" in the
        // expected list.
        sdk.pay(activity, order("ftx_123", 100), payCallback);
        sdk.init(activity, initCallback);
        passSampleInit();
        sdk.login(activity, "data");
        click("成功");
        // These four orders cover: null params, an empty userId, a totalPrice of 0, and the user
        // id of another account (ftx_456 instead of ftx_123).
        sdk.pay(activity, null, payCallback);
        sdk.pay(activity, order("", 100), payCallback);
        sdk.pay(activity, order("ftx_123", 0), payCallback);
        sdk.pay(activity, order("ftx_456", 100), payCallback);
        // Some of these answers arrive asynchronously, so the test waits for all seven events
        // before it compares the list.
        waitFor(() -> events.size() == 7);
        assertEquals(List.of("pay failed 尚未登录", "init", "login userId_123456 data", "pay failed 无效的参数",
                "pay failed 无效的参数:userId", "pay failed 无效的参数:totalPrice", "pay failed 错误的userId"), events);

        sdk.pay(activity, order("ftx_123", 100), payCallback);
        waitForDialog("请核对商品信息");
        click("支付成功");
        waitFor(() -> events.contains("paid"));

        // Overwriting the private appSecret makes the SDK sign the order with the wrong key, so
        // SdkServer's keepEx check answers 403 "签名错误".
        Field appSecret = MangoSdk.class.getDeclaredField("appSecret");
        appSecret.setAccessible(true);
        appSecret.set(sdk, "not the secret");
        sdk.pay(activity, order("ftx_123", 100), payCallback);
        waitFor(() -> events.contains("pay failed 签名错误"));
    }

    @Test
    public void invalidRoleDataIsRefusedWithItsMessage() throws Exception {
        sdk.init(activity, initCallback);
        passSampleInit();
        MangoGameData data = new MangoGameData();
        data.setType(3);
        data.setRoleName("古尔丹");
        sdk.submitData(activity, data);
        assertNull(dialog());
        assertEquals("无效的参数:roleId", ShadowToast.getTextOfLatestToast());
        data.setRoleId("123456");
        data.setType(5);
        sdk.submitData(activity, data);
        assertEquals("无效的参数:type", ShadowToast.getTextOfLatestToast());
        data.setType(3);
        sdk.submitData(activity, data);
        waitForDialog("roleName:古尔丹");
    }

    /**
     * Each order gets a unique orderId from System.nanoTime, so two orders in one test never share
     * an id.
     */
    private static MGPayParams order(String userId, int totalPrice) {
        MGPayParams params = new MGPayParams();
        params.setOrderId("order_" + System.nanoTime());
        params.setGoodsId("1");
        params.setGoodsName("测试物品");
        params.setTotalPrice(totalPrice);
        params.setAmount(1);
        params.setUserId(userId);
        // customData contains +, space, /, ?, %, #, & and =, all characters that form encoding
        // treats specially.
        params.setCustomData("自定义支付数据_特殊字符测试+ /?%#&=");
        return params;
    }
}
