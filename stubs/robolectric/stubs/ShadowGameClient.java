/*
 * Stand-in for the native game engine, which can't be had here: a Robolectric shadow of
 * GameClient's native postResult. It keeps each result as "<code>|<text>" (the text without its
 * closing NUL), where tests and the start example read it, and prints it.
 */
package stubs;

import com.jallevio.gameclient.GameClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameClient.class)
public class ShadowGameClient extends ShadowActivity {
    public static final List<String> results = new CopyOnWriteArrayList<String>();

    @Implementation
    protected void postResult(int res, char[] buffer) {
        String result = res + "|" + new String(buffer, 0, buffer.length - 1);
        System.out.println("engine result " + result);
        results.add(result);
    }
}
