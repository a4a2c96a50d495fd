/*
 * Base adapter for rows showing a VersionData: it binds name and size always, and either date and
 * path or two switches depending on isLocalExtension. Subclasses fill and replace the protected
 * list themselves through replaceList and onItemDelete and decide what a row tap does; switch
 * flips go to onSwitch, which does nothing unless overridden.
 */
package com.widget.noname.qingyao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.data.VersionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the version, extension and file lists. For local extensions (isLocalExtension) a row
 * shows its enable and show switches in place of its date and path.
 */
public abstract class VersionListRecyclerAdapter extends RecyclerView.Adapter<VersionListRecyclerAdapter.VersionHolder> {
    protected final List<VersionData> list = new ArrayList<>();
    /**
     * Read at bind time, so rows already bound keep their old layout until they are bound again.
     */
    public boolean isLocalExtension = false;

    @Override
    public VersionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VersionHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_version, parent, false));
    }

    @Override
    public void onBindViewHolder(VersionHolder holder, int position) {
        VersionData data = list.get(position);
        holder.name.setText(data.getName());
        holder.size.setText(data.getSize());
        holder.date.setText(data.getDate());
        holder.path.setText(data.getPath());
        // E.g. with isLocalExtension true the switches are VISIBLE and date and path are GONE, so
        // they take no space.
        int extensionOnly = isLocalExtension ? View.VISIBLE : View.GONE;
        int listOnly = isLocalExtension ? View.GONE : View.VISIBLE;
        holder.date.setVisibility(listOnly);
        holder.path.setVisibility(listOnly);
        holder.enable.setVisibility(extensionOnly);
        holder.show.setVisibility(extensionOnly);
        // Checked states are set on every bind, even when the switches are hidden, so a reused
        // holder never shows a previous row's state.
        holder.enable.setChecked(data.isEnable());
        holder.show.setChecked(data.isShow());
        // The listeners capture this row's data and are replaced on each bind, so a reused holder
        // reports the row it now shows.
        holder.enable.setOnClickListener(v -> onSwitch(v, data));
        holder.show.setOnClickListener(v -> onSwitch(v, data));
        holder.itemView.setOnClickListener(v -> onItemClick(v, data));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected abstract void onItemClick(View view, VersionData data);

    /**
     * One of the row's two switches was flipped.
     */
    protected void onSwitch(View view, VersionData data) {
    }

    public abstract void onItemDelete(VersionData data);

    public abstract void replaceList(List<VersionData> list);

    public static class VersionHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView date;
        final TextView path;
        final SwitchCompat enable;
        final SwitchCompat show;

        VersionHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.version_name);
            size = itemView.findViewById(R.id.version_size);
            date = itemView.findViewById(R.id.version_date);
            path = itemView.findViewById(R.id.version_path);
            enable = itemView.findViewById(R.id.extension_list_enable);
            show = itemView.findViewById(R.id.extension_list_show);
        }
    }
}
