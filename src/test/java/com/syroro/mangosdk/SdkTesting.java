package com.syroro.mangosdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.SdkServer;
import stubs.ShadowGameClient;

/** Test helpers: a fresh SDK as a new process has it, waiting on the server, and the dialogs. */
public final class SdkTesting {
    public static final int SAMPLE = 10010100;
    public static final int BAIDU = 10010200;

    /** MangoSdk as MangoApplication makes it in a new process, for the given packageId; no engine results yet. */
    public static MangoSdk restart(int packageId) throws Exception {
        SdkServer.start();
        ShadowGameClient.results.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("packageId", packageId);
        Field instance = MangoSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
        return MangoSdk.getInstance();
    }

    public static MangoPlugin plugin() {
        try {
            Field plugin = MangoSdk.class.getDeclaredField("plugin");
            plugin.setAccessible(true);
            return (MangoPlugin) plugin.get(MangoSdk.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: server answers come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Lets pending server answers arrive, for checks that nothing happens. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Waits until no SDK request is in flight and its answers have run. A test that ends with one would let it
     * reach a later test, where the old SDK instance has a new plugin from that test's Application.onCreate.
     */
    public static void finishRequests() throws InterruptedException {
        do {
            waitFor(SdkTesting::noRequestInFlight);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!noRequestInFlight());
    }

    /** MangoHttp runs each request on a thread of its own in the test's thread group; a new one has no frames yet. */
    private static boolean noRequestInFlight() {
        Thread current = Thread.currentThread();
        return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != current
                && e.getKey().getThreadGroup() == current.getThreadGroup() && (e.getValue().length == 0
                || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(MangoHttp.class.getName()))));
    }

    /** Waits for the engine's count-th result with the code and answers its text. */
    public static String waitForResult(int code, int count) throws InterruptedException {
        String prefix = code + "|";
        waitFor(() -> ShadowGameClient.results.stream().filter(r -> r.startsWith(prefix)).count() >= count);
        return ShadowGameClient.results.stream().filter(r -> r.startsWith(prefix)).skip(count - 1).findFirst().get()
                .substring(prefix.length());
    }

    /** The channel token inside the game client's LOGIN_SUCCESS context: URL-encoded JSON, the token in hex. */
    public static String channelToken(JSONObject context) throws Exception {
        String hex = new JSONObject(URLDecoder.decode(context.getString("token"), "UTF-8")).getString("token");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Waits for an open dialog whose title or message holds the text. */
    public static AlertDialog waitForDialog(String text) throws InterruptedException {
        waitFor(() -> dialog() != null && (String.valueOf(shadowOf(dialog()).getTitle()).contains(text)
                || String.valueOf(shadowOf(dialog()).getMessage()).contains(text)));
        return dialog();
    }

    /** Clicks the open dialog's button with the label. */
    public static void click(String label) {
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog().getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + label);
    }

    /** The float view that Sample adds to a resumed activity's window. */
    public static View sampleFloatView(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        return windowManager.getViews().stream().filter(v -> v instanceof ImageView).findFirst().get();
    }

    /** Sample's init: its dialog, then success. */
    public static void passSampleInit() throws Exception {
        waitForDialog("模拟用户初始化");
        click("成功");
        assertTrue(plugin().isInit());
    }
}
