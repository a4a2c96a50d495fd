/*
 * Owns at most one GameServer at a time: the button starts one when none is held and stops it
 * otherwise, and the server reports start, error and close back through the Listener methods. Each
 * step posts a MsgServerStatus with codes 1 to 5 over EventBus, and every message goes into the
 * list through a post onto the RecyclerView so it runs on the view's thread. Tapping a listed
 * address offers to send it to the activity as the game's server address.
 */
package com.widget.noname.qingyao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.MessageRecyclerAdapter;
import com.widget.noname.qingyao.data.MessageData;
import com.widget.noname.qingyao.data.MessageType;
import com.widget.noname.qingyao.eventbus.MsgServerStatus;
import com.widget.noname.qingyao.eventbus.MsgToActivity;
import com.widget.noname.qingyao.listener.MessageAdapterListener;
import com.widget.noname.qingyao.net.server.GameServer;
import com.widget.noname.qingyao.util.XPopupUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 【本地服务器】：starts and stops the local game server, lists the device's addresses, and sets one
 * as the game's server address.
 */
public class LocalServerFragment extends Fragment implements MessageAdapterListener, GameServer.Listener {
    private final MessageRecyclerAdapter adapter = new MessageRecyclerAdapter(this);
    private RecyclerView recyclerView;
    private Button serverButton;
    /**
     * Null means no server is held; the button click reads this to choose between start and stop.
     */
    private GameServer server = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_server, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.server_message_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        serverButton = view.findViewById(R.id.server_button);
        serverButton.setOnClickListener(v -> {
            if (server == null) {
                startServer();
            } else {
                stopServer();
            }
        });
    }

    private void startServer() {
        // Status 1 is posted before the server exists; 2 follows only when it reports that it
        // listens.
        postStatus(1);
        server = new GameServer(GameServer.PORT, this);
        server.start();
        serverButton.setText("停止服务器");
    }

    private void stopServer() {
        postStatus(3);
        // The reference is taken and the field cleared first, so a quick second tap starts a new
        // server instead of stopping this one twice.
        GameServer stopping = server;
        server = null;
        serverButton.setText("启动服务器");
        // close can throw InterruptedException, so it runs on the app's pool rather than the main
        // thread; the interrupt flag is restored when it does.
        MyApplication.getThreadPool().execute(() -> {
            try {
                stopping.close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private void postStatus(int status) {
        EventBus.getDefault().post(new MsgServerStatus(status));
    }

    private void addMessage(String message, String color) {
        // Posting onto the view's queue lets server callbacks call this from any thread and keeps
        // rows in the order they were posted.
        recyclerView.post(() -> {
            adapter.addMessage(new MessageData(message, color));
            // Scrolls to the newest row, e.g. position 4 once five messages exist.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        });
    }

    /**
     * The server listens: the device's IPv4 addresses are listed with its port.
     */
    @Override
    public void onServerStart() {
        postStatus(2);
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; every IPv4 address, loopback included, becomes a
                    // row, and those rows are clickable through the adapter's address match.
                    if (address instanceof Inet4Address) {
                        addMessage("服务器地址：" + address.getHostAddress() + ":" + GameServer.PORT, "#2f6f96");
                    }
                }
            }
        } catch (SocketException e) {
            addMessage("获取本机地址失败：" + e.getMessage(), "#ff2626");
        }
    }

    @Override
    public void onServerError(Exception e) {
        postStatus(4);
        addMessage("服务器异常：" + e.getMessage(), "#ff2626");
        // The field is cleared on the view's thread so the next tap starts a fresh server.
        recyclerView.post(() -> {
            server = null;
            serverButton.setText("启动服务器");
        });
    }

    @Override
    public void onServerClose() {
        postStatus(5);
        addMessage("服务器已关闭", null);
    }

    @Override
    public void onIpaddrMsgClick(View view, String ipAddr) {
        XPopupUtil.asAttachList(new String[]{"设置为游戏服务器地址", "设置并启动游戏"}, view, (position, text) -> {
            MsgToActivity msgToActivity = new MsgToActivity();
            // Position 0 only sets the address; position 1 also starts the game.
            msgToActivity.type = position == 0 ? MessageType.SET_SERVER_IP : MessageType.SET_SERVER_IP_AND_START;
            msgToActivity.obj = ipAddr;
            EventBus.getDefault().post(msgToActivity);
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A server still held when the fragment is destroyed is stopped through the same path as
        // the button.
        if (server != null) {
            stopServer();
        }
    }
}
