/*
 * Robolectric tests that drive the game client through sendCommand with numeric codes and check
 * the "code|text" answers it gives back. Each test restarts the SDK on the sample channel, and
 * most then start the activity, pass the init prompt and log in by clicking answers in the sample
 * channel's dialogs. Commands used here are 1 login, 2 logout, 3 pay, 4, 5 role data, 7
 * notification text and 9. Login answers 2, pay answers 4 or 5, exit answers 8 and a channel
 * logout answers 10.
 */
package com.jallevio.ftx;

import static com.syroro.mangosdk.SdkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallevio.gameclient.GameClient;
import com.jallevio.gameclient.NotificationService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowGameClient;

/** The game client shell on the Sample channel, driven as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class GameClientActivityTest {
    /**
     * The money of 6 is expected to reach the channel as totalPrice 600, and accountname loses its
     * part after '@', giving userId ftx_123.
     */
    static final String ORDER = "{\"producename\":\"p60\",\"producedesc\":\"60钻石\",\"money\":6,"
            + "\"accountname\":\"ftx_123@ftx\",\"charid\":\"c1\",\"chargetype\":\"1\",\"gccid\":\"g1\",\"channel\":\"sample\"}";
    /**
     * Filled by the ShadowGameClient stub; entries read "code|text", for example "9|12_10010100".
     */
    private final List<String> results = ShadowGameClient.results;
    private GameClientActivity activity;

    @Before
    public void setUp() throws Exception {
        restart(SAMPLE);
    }

    @After
    public void tearDown() throws Exception {
        finishRequests();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(GameClientActivity.class).setup().get();
    }

    private String login() throws Exception {
        activity.sendCommand(1, "");
        waitForDialog("模拟登录");
        click("成功");
        // The login answer has code 2, and its text is the context JSON that the tests parse.
        return waitForResult(2, 1);
    }

    @Test
    public void splashShowsItsImageThenOpensTheGame() throws Exception {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(Color.WHITE, ((ColorDrawable) splash.getWindow().getDecorView().getBackground()).getColor());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(240, ((ImageView) content.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // Idling 2.9 s and then 0.1 s more pins the splash delay between those bounds: nothing has
        // started at 2900 ms, and the game activity has started by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GameClientActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedInitIsTriedAgain() throws Exception {
        start();
        waitForDialog("模拟用户初始化");
        click("失败");
        // After a failed init, another init prompt appears without any new command, and this
        // second pass answers it.
        passSampleInit();
    }

    @Test
    public void loginAnswersTheContext() throws Exception {
        start();
        passSampleInit();
        JSONObject context = new JSONObject(login());
        assertEquals("userId_123456", context.getString("username"));
        assertEquals("12", context.getString("gid"));
        assertEquals("10010100", context.getString("pid"));
        // The token keeps plus, space, slash, percent and other reserved characters, so any
        // encoding on the way must be undone exactly.
        assertEquals("token_123456_特殊字符测试+ /?%#&=", channelToken(context));
    }

    @Test
    public void payAnswersSuccessOrFailureAndIgnoresMalformedJson() throws Exception {
        start();
        passSampleInit();
        login();
        // Truncated JSON must open no order dialog; the test checks only that no dialog appeared.
        activity.sendCommand(3, "{\"producename\":");
        settle();
        assertNull(dialog());
        activity.sendCommand(3, ORDER);
        String order = String.valueOf(shadowOf(waitForDialog("请核对商品信息")).getMessage());
        assertTrue(order, order.contains("totalPrice:600") && order.contains("currency:钻石") && order.contains("userId:ftx_123"));
        click("支付成功");
        assertEquals("已发起支付", waitForResult(4, 1));
        activity.sendCommand(3, ORDER.replace("ftx_123@ftx", "ftx_123"));
        order = String.valueOf(shadowOf(waitForDialog("请核对商品信息")).getMessage());
        assertTrue(order, order.contains("userId:ftx_123"));
        click("支付失败");
        // A failed payment answers code 5 with empty text.
        assertEquals("", waitForResult(5, 1));
    }

    @Test
    public void roleInfoGoesToTheChannelUnlessAFieldIsBad() throws Exception {
        start();
        passSampleInit();
        String role = "{\"type\":\"3\",\"charid\":\"c1\",\"charname\":\"古尔丹\",\"charlevel\":\"%s\",\"serverid\":\"1\","
                + "\"servername\":\"暴风城\",\"balance\":\"10\",\"viplevel\":\"2\",\"charcreatetime\":\"100\",\"curtime\":\"200\",\"partyname\":\"\"}";
        // A non-numeric charlevel of "x" keeps the role data from reaching the channel, so no
        // dialog appears; "99" passes, and the empty partyname is shown with a fixed placeholder.
        activity.sendCommand(5, String.format(role, "x"));
        settle();
        assertNull(dialog());
        activity.sendCommand(5, String.format(role, "99"));
        String data = String.valueOf(shadowOf(waitForDialog("请检查数据正确性")).getMessage());
        assertTrue(data, data.contains("roleLevel:99") && data.contains("partyName:无帮会"));
    }

    @Test
    public void logoutRunsTheExitFlowAndEndsTheActivity() throws Exception {
        start();
        passSampleInit();
        activity.sendCommand(2, "");
        waitForDialog("渠道有退出界面?");
        click("没有");
        // Choosing no channel exit screen still answers code 8, then shows the resource-release
        // toast and finishes the activity.
        assertEquals("", waitForResult(8, 1));
        assertTrue(ShadowToast.showedToast("已释放资源"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSdkAndPidAnswers() throws Exception {
        start();
        activity.sendCommand(9, "");
        // Code 9 is answered at once, before any looper idling, with gid and pid joined by an
        // underscore, matching the 12 and 10010100 of the login context.
        assertEquals(List.of("9|12_10010100"), results);
        activity.sendCommand(4, "");
        // With the SDK, command 4 answers code 6 with empty text; the plain GameClient answers 7
        // instead.
        assertEquals("", waitForResult(6, 1));
    }

    @Test
    public void notificationFileIsWrittenAndItsNotificationsPosted() throws Exception {
        start();
        // The client is expected to write the text verbatim to the config file, then stop
        // NotificationService and start it again.
        activity.sendCommand(7, "1|第一条\n2|第二条\n");
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1|第一条\n2|第二条\n", Files.readString(new File(app.getFilesDir(), "NotificationCfg.txt").toPath()));
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records service starts, so the recorded intent is run here by hand.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids run from 1 in file order, so the second line's notification is fetched as id 2 after
        // two seconds, with the app name as its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(manager).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shadowOf(manager).size());
        Notification second = shadowOf(manager).getNotification(2);
        assertEquals("第二条", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("javagame", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void channelLogoutAnswersBackToLogin() throws Exception {
        start();
        passSampleInit();
        login();
        sampleFloatView(activity).performClick();
        waitForDialog("模拟渠道用户中心");
        click("注销");
        // Choosing logout in the float view's user centre answers code 10 with empty text.
        assertEquals("", waitForResult(10, 1));
    }

    @Test
    public void gameClientWithoutSdkAnswersItsDefaults() throws Exception {
        GameClient client = Robolectric.buildActivity(GameClient.class).setup().get();
        client.sendCommand(1, "ctx");
        client.sendCommand(3, "order");
        client.sendCommand(4, "");
        client.sendCommand(2, "");
        client.sendCommand(9, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Code 9 comes first because it is answered at once, while the others wait for the main
        // looper; login and pay echo their input under codes 2 and 4, and logout answers 8 without
        // finishing the activity.
        assertEquals(List.of("9|", "2|ctx", "4|order", "7|", "8|"), results);
        assertFalse(client.isFinishing());
    }
}
