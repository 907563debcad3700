/*
 * Robolectric tests of the game client with the Baidu plugin and BDGameSDK, whose paid flag and
 * session the tests set directly. Each test restarts the SDK on that channel and builds the
 * activity through a controller, so its lifecycle can be driven through to destroy. The login
 * helper sends command 1 and parses an answer with code 2 as JSON; its count selects which such
 * answer to wait for.
 */
package com.syroro.mangosdk;

import static com.syroro.mangosdk.SdkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.jallevio.ftx.GameClientActivity;
import com.syroro.mangosdk.plugins.Baidu;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game client on the Baidu channel, with the Baidu SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaiduChannelTest {
    private ActivityController<GameClientActivity> controller;
    private GameClientActivity activity;

    @Before
    public void setUp() throws Exception {
        restart(BAIDU);
        controller = Robolectric.buildActivity(GameClientActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // setPaid is static on BDGameSDK, so it is reset here so that the next test starts unpaid.
        BDGameSDK.setPaid(false);
        finishRequests();
    }

    private JSONObject login(int count) throws Exception {
        activity.sendCommand(1, "");
        return new JSONObject(waitForResult(2, count));
    }

    @Test
    public void initGoesThroughTheBaiduSdkAndTheServer() throws Exception {
        assertTrue(plugin() instanceof Baidu);
        // The pay callback URL appears some time after start, so the test polls until it ends in
        // the channel's payback path rather than reading it once.
        waitFor(() -> "https://server.example:8080/sdk/payback/baidu".equals(plugin().getPayCallbackUrl()));
        assertTrue(plugin().isInit());
        controller.pause().stop().destroy();
        // The maps are private, so they are read through reflection; after destroy, neither map
        // may still hold the activity as a key.
        for (String name : new String[] {"analyticsMap", "adPageMap"}) {
            Field map = Baidu.class.getDeclaredField(name);
            map.setAccessible(true);
            assertFalse(((Map<?, ?>) map.get(plugin())).containsKey(activity));
        }
    }

    @Test
    public void loginAnswersTheSdksUidAndToken() throws Exception {
        JSONObject context = login(1);
        assertEquals(BDGameSDK.getLoginUid(), context.getString("username"));
        // The login context carries the SDK's uid as username and its access token as the channel
        // token.
        assertEquals(BDGameSDK.getLoginAccessToken(), channelToken(context));
        assertTrue(plugin().isLogin());
    }

    @Test
    public void payFailsWhileUnpaidAndSucceedsOncePaid() throws Exception {
        // The order is sent only once the plugin has a pay callback URL.
        waitFor(() -> plugin().getPayCallbackUrl().length() > 0);
        String order = "{\"producename\":\"p60\",\"producedesc\":\"60钻石\",\"money\":6,\"accountname\":\"%s@ftx\","
                + "\"charid\":\"c1\",\"chargetype\":\"1\",\"gccid\":\"g1\",\"channel\":\"baidu\"}";
        String uid = login(1).getString("username");
        activity.sendCommand(3, String.format(order, uid));
        // While unpaid, the channel's failure text "unpaid" comes back as code 5; once paid, the
        // same order answers code 4.
        assertEquals("unpaid", waitForResult(5, 1));
        BDGameSDK.setPaid(true);
        activity.sendCommand(3, String.format(order, uid));
        assertEquals("已发起支付", waitForResult(4, 1));
    }

    @Test
    public void logoutRunsTheSdksExit() throws Exception {
        login(1);
        activity.sendCommand(2, "");
        waitForResult(8, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountSwitchLogsInAgainAndAnInvalidSessionLogsOut() throws Exception {
        String first = login(1).getString("username");
        BDGameSDK.switchAccount();
        // Switching account brings a second login answer without a new command, with a uid that
        // differs from the first and equals the SDK's current one.
        String second = new JSONObject(waitForResult(2, 2)).getString("username");
        assertNotEquals(first, second);
        assertEquals(BDGameSDK.getLoginUid(), second);
        BDGameSDK.invalidateSession();
        waitForResult(10, 1);
        assertFalse(plugin().isLogin());
        List<ShadowLog.LogItem> sdkLogs = ShadowLog.getLogsForTag("BDGameSDK");
        // An invalid session answers code 10 and clears the login, and the last BDGameSDK log line
        // shows the float view closed for this activity.
        assertEquals("closeFloatView " + activity, sdkLogs.get(sdkLogs.size() - 1).msg);
    }
}
