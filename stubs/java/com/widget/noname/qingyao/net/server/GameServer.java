package com.widget.noname.qingyao.net.server;

import com.widget.noname.qingyao.net.util.ServerUtil;

import java.net.InetSocketAddress;
import java.net.URI;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the game's local multiplayer server (a game's server is not rebuilt here): a
 * WebSocket server that accepts players, names each by its "nickname" query (checked by
 * ServerUtil.checkNikeName), relays each message to the other players, and reports its start,
 * error and close to a listener.
 */
public class GameServer extends WebSocketServer {
    public static final int PORT = 8080;
    private final Listener listener;

    public interface Listener {
        void onServerStart();

        void onServerError(Exception e);

        void onServerClose();
    }

    public GameServer(int port, Listener listener) {
        super(new InetSocketAddress(port));
        this.listener = listener;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        String nickname = null;
        if (query != null && query.startsWith("nickname=")) {
            nickname = query.substring("nickname=".length());
        }
        conn.setAttachment(ServerUtil.checkNikeName(nickname));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        for (WebSocket player : getConnections()) {
            if (player != conn && player.isOpen()) {
                player.send(message);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    /**
     * An error without a connection is the server's own, such as a port already in use.
     */
    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            listener.onServerError(ex);
        }
    }

    @Override
    public void onStart() {
        listener.onServerStart();
    }

    /**
     * Closes every connection and frees the port.
     */
    public void close() throws InterruptedException {
        stop(1000);
        listener.onServerClose();
    }
}
