/*
 * Drives the local server page under Robolectric, from the server button to the game launch and
 * back. A click starts a WebSocket server on port 8080, and the test polls until the status dot
 * and the address list update. Two Player clients then check that text sent by one reaches the
 * other. Picking the loopback row and its popup action makes the page call setServerIp in the
 * WebView. The test plays the bridge page's answers and checks that the game activity starts and
 * the host list is stored. Each test leaves port 8080 free for the next: the first by stopping the
 * server, the second by closing the socket it holds.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.fragment.LocalServerFragment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.utils.MMKVUtil;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local server page with the stand-in game server on port 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /**
     * A WebSocket client that joins the server under a nickname and keeps every text frame it
     * receives, so the test can wait for relayed messages with a timeout.
     */
    private static class Player extends WebSocketClient {
        /**
         * Bounded to 10 entries; add throws IllegalStateException once full, which a test would
         * reach only by receiving more than ten frames.
         */
        final BlockingQueue<String> received = new ArrayBlockingQueue<>(10);

        Player(String nickname) {
            super(URI.create("ws://127.0.0.1:8080/?nickname=" + nickname));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Runs on the client's reading thread; the queue hands the message to the test thread,
            // which waits on poll.
            received.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    private LaunchActivity activity;
    private View serverButton;

    /**
     * Launches the app, switches the bottom RadioGroup to the local server tab and keeps that
     * page's server button. Anything that must exist before launch is set up before this call, as
     * the taken-port test does with its socket.
     */
    private void openPage() {
        activity = TestSupport.launch();
        ((RadioGroup) activity.findViewById(R.id.button_layout)).check(R.id.button_local_server);
        LocalServerFragment page = TestSupport.fragment(activity, LocalServerFragment.class);
        serverButton = page.getView().findViewById(R.id.server_button);
    }

    private void waitForStatus(int text) {
        TextView dot = activity.findViewById(R.id.server_status_red_dot);
        // Polls until the status dot shows the given string resource; contentEquals compares
        // content because getText returns a CharSequence that need not be a String.
        TestSupport.waitFor(activity.getString(text), () -> activity.getString(text).contentEquals(dot.getText()));
    }

    @Test
    public void servesPlayersSetsTheAddressStartsTheGameAndStops() throws Exception {
        TestSupport.importBuiltIn();
        openPage();
        serverButton.performClick();
        waitForStatus(R.string.server_running);
        RecyclerView list = activity.findViewById(R.id.server_message_recycler_view);
        // Address rows appear only once the server is up, so this waits for at least one row
        // before any client connects.
        TestSupport.waitFor("the address", () -> list.getAdapter().getItemCount() > 0);

        Player first = new Player("甲");
        Player second = new Player("乙");
        // connectBlocking returns false if the handshake does not finish within 5 seconds, which
        // fails the test instead of hanging it.
        assertTrue(first.connectBlocking(5, TimeUnit.SECONDS));
        assertTrue(second.connectBlocking(5, TimeUnit.SECONDS));
        first.send("出杀");
        // Proves the server relays text between players; poll returns null after 5 seconds if
        // nothing arrives, which fails the assertion.
        assertEquals("出杀", second.received.poll(5, TimeUnit.SECONDS));
        first.closeBlocking();
        second.closeBlocking();

        // Under Robolectric the RecyclerView creates no child views until it is measured and laid
        // out, so without these calls getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        View loopback = null;
        // Keeps the last row whose views contain the loopback address text; if no row matches,
        // loopback stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.findText(list.getChildAt(i), "服务器地址：127.0.0.1:8080") != null) {
                loopback = list.getChildAt(i);
            }
        }
        loopback.performClick();
        TestSupport.clickPopup("设置并启动游戏");
        WebView webView = activity.findViewById(R.id.web_view);
        // The popup action passes the host alone, with the port dropped, plus true to the page's
        // setServerIp.
        assertEquals("setServerIp(\"127.0.0.1\",true)", shadowOf(webView).getLastEvaluatedJavascript());
        // The bridge page's answers.
        TestSupport.bridge(webView).onRecentIpUpdate("127.0.0.1:8080,192.0.2.1");
        TestSupport.bridge(webView).onServeIpSet();
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The stored value is a JSON array of hosts built from the reported list, with ":8080"
        // stripped from the entry that had a port.
        assertEquals("[\"127.0.0.1\",\"192.0.2.1\"]", MMKVUtil.getString("ip_list_key"));

        serverButton.performClick();
        waitForStatus(R.string.server_close);
        // Binding 8080 proves the stopped server released the port, since bind throws while the
        // port is held; setReuseAddress lets the bind succeed while an old connection lingers in
        // TIME_WAIT.
        try (ServerSocket free = new ServerSocket()) {
            free.setReuseAddress(true);
            free.bind(new InetSocketAddress(8080));
        }
    }

    @Test
    public void aTakenPortShowsTheErrorStatus() throws Exception {
        // Holding 8080 before the page opens makes the server's own bind fail; try-with-resources
        // frees the port after the error status shows.
        try (ServerSocket taken = new ServerSocket(8080)) {
            openPage();
            serverButton.performClick();
            waitForStatus(R.string.server_error);
        }
    }
}
