/*
 * Keeps message rows in an append-only list and binds each to a time and a coloured text line.
 * When a listener is given, a row whose text contains something shaped like an IPv4 address
 * becomes clickable and passes that address on; LocalServerFragment uses this for its
 * server-address rows.
 */
package com.widget.noname.qingyao.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.data.MessageData;
import com.widget.noname.qingyao.listener.MessageAdapterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message rows in the order they were added: the time and the text, in the row's colour when it
 * has one. Tapping a row that holds an address hands the address to the listener.
 */
public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MessageHolder> {
    private static final Pattern IP_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    private final List<MessageData> list = new ArrayList<>();
    private final MessageAdapterListener listener;

    public MessageRecyclerAdapter() {
        this(null);
    }

    public MessageRecyclerAdapter(MessageAdapterListener listener) {
        this.listener = listener;
    }

    public void addMessage(MessageData messageData) {
        list.add(messageData);
        // The new row's position is its index, e.g. 2 after the third message.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<MessageData> getList() {
        return list;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessageData data = list.get(position);
        holder.dateView.setText(data.getDate());
        holder.messageView.setText(data.getMessage());
        // A null colour falls back to dark grey (34, 34, 34); otherwise the string is parsed as a
        // colour such as "#ff2626".
        holder.messageView.setTextColor(data.getColor() == null ? Color.rgb(34, 34, 34) : Color.parseColor(data.getColor()));
        Matcher matcher = IP_PATTERN.matcher(data.getMessage());
        // find() takes the first address in the text; any later ones are ignored.
        if (listener != null && matcher.find()) {
            String ipAddr = matcher.group();
            holder.itemView.setOnClickListener(v -> listener.onIpaddrMsgClick(v, ipAddr));
        } else {
            // Holders are reused, so the listener must be cleared here or a row without an address
            // would keep a previous row's click action.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView dateView;
        final TextView messageView;

        MessageHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.message_date);
            messageView = itemView.findViewById(R.id.message_text);
        }
    }
}
