/*
 * Shows a log of import messages that other code posts, from any thread, through the static
 * addMessageToScreen, and lets the user share them as a text file. onViewCreated publishes the
 * activity, adapter and list view into static fields, and addMessageToScreen posts each message to
 * the main thread, appends it and scrolls to it. The share button writes every message as a dated
 * line into a new log file and shares that file after a short delay.
 */
package com.widget.noname.qingyao.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.LaunchActivity;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.MessageRecyclerAdapter;
import com.widget.noname.qingyao.data.MessageData;
import com.widget.noname.qingyao.listener.MessageAdapterListener;
import com.widget.noname.qingyao.util.IoUtil;
import com.widget.noname.qingyao.util.ShareUtils;

import java.io.File;

public class ImportInfoFragment extends Fragment implements MessageAdapterListener {
    /**
     * These statics are set in onViewCreated and shared through the static addMessageToScreen,
     * and released when that screen is destroyed. Messages sent while no screen holds them are
     * dropped.
     */
    private static FragmentActivity fragmentActivity = null;
    private static MessageRecyclerAdapter adapter = null;
    private static RecyclerView messageRecyclerView = null;

    private Button button = null;

    public static void addMessageToScreen(String message, String color) {
        // Null or empty messages are ignored; color may be null.
        FragmentActivity activity = fragmentActivity;
        MessageRecyclerAdapter messageAdapter = adapter;
        RecyclerView recyclerView = messageRecyclerView;
        if (TextUtils.isEmpty(message) || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            messageAdapter.addMessage(new MessageData(message, color));
            // After the add, the new message is the last item: with three messages shown, the
            // fourth is added and the list scrolls to index 3.
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        });
    }

    public static void addMessageToScreen(String message) {
        addMessageToScreen(message, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        messageRecyclerView = view.findViewById(R.id.message_import_info_recycler_view);
        adapter = new MessageRecyclerAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setSelected(true);
        messageRecyclerView.setAdapter(adapter);

        // Published last, after the adapter and list view are set, since addMessageToScreen checks
        // only the activity before using the other two.
        fragmentActivity = requireActivity();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(@NonNull View view) {
        // Passes this screen's progress bar to LaunchActivity as its loading view.
        LaunchActivity.setLoadingView(view.findViewById(R.id.importProgressBar));
        button = view.findViewById(R.id.import_info_share_log);
        // Darkens the button while pressed and restores its color on release; returning false
        // leaves the event unconsumed, so the click listener still fires.
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                button.setBackgroundColor(Color.rgb(71, 66, 66));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                button.setBackgroundColor(Color.parseColor("#962F2F"));
            }
            return false;
        });
        button.setOnClickListener(v -> {
            StringBuilder stringBuilder = new StringBuilder();
            // Each line is the message's date, a tab, then its text, in list order.
            adapter.getList().forEach(messageData -> {
                String message = messageData.getMessage();
                stringBuilder.append(messageData.getDate()).append("\t");
                stringBuilder.append(message).append("\n");
            });

            File file = IoUtil.writeTextToNewFile(stringBuilder.toString(), "日志.log");

            // A Handler built with no arguments uses this thread's looper, here the main one, so
            // the share runs on the main thread 400 ms after the file is written.
            Handler handler = new Handler();
            handler.postDelayed(() -> ShareUtils.shareFileForQQ(file), 400);
        });
    }

    @Override
    public void onIpaddrMsgClick(View view, String ipAddr) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer screen may already hold the statics; only this screen's own are released.
        if (fragmentActivity == getActivity()) {
            fragmentActivity = null;
            adapter = null;
            messageRecyclerView = null;
        }
    }
}
