/*
 * Base RecyclerView adapter for a list of downloadable extensions. It inflates one row layout,
 * fills its text fields from each DownloadExtensionInfo, gives every text the app typeface and the
 * name a red-to-blue gradient, and fixes each row at 500 pixels high. Subclasses decide how the
 * list is filled and what a click on the row or its download button does. The base only reads the
 * protected list and offers clearAll to empty it.
 */
package com.widget.noname.qingyao.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.data.DownloadExtensionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class DownloadListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing data shared with subclasses; positions passed to onBindViewHolder index straight
     * into it, so subclasses must notify the adapter after changing it.
     */
    protected final List<DownloadExtensionInfo> list = new ArrayList<>();


    /**
     * create view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frament_download_extension_contol, parent, false);
        // Every row uses this one holder type, which the cast in onBindViewHolder relies on.
        return new DownloadHolder(v);
    }

    /**
     * 绑定View holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadHolder downloadHolder = (DownloadHolder) holder;
        DownloadExtensionInfo info = list.get(position);
        // A null entry is skipped, so the recycled row keeps the text and listeners it held
        // before.
        if (Objects.isNull(info)) {
            return;
        }
        downloadHolder.nameTextView.setText(info.getName());
        downloadHolder.authorTextView.setText(info.getAuthor());
        downloadHolder.dateTextView.setText(info.getDate());
        downloadHolder.sizeTextView.setText(info.getSize());
        downloadHolder.infoTextView.setText(info.getInfo());
        downloadHolder.nameTextView.setTypeface(MyApplication.getTypeface());
        downloadHolder.authorTextView.setTypeface(MyApplication.getTypeface());
        downloadHolder.dateTextView.setTypeface(MyApplication.getTypeface());
        downloadHolder.sizeTextView.setTypeface(MyApplication.getTypeface());
        downloadHolder.infoTextView.setTypeface(MyApplication.getTypeface());
        downloadHolder.downloadButtonView.setTypeface(MyApplication.getTypeface());
        setTextViewStyles(downloadHolder.nameTextView);

        // 扩展项点击下载事件
        View itemView = downloadHolder.itemView;
        // Listeners are set again on every bind, so a recycled row acts on the item now at its
        // position; the button callback also gets the row so the subclass can update it.
        downloadHolder.downloadButtonView
                .setOnClickListener(view -> onButtonClick(view, itemView, info));
        itemView
                .setOnClickListener(view -> onClick(view, info));

        // 固定条目高度
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // LayoutParams.height takes raw pixels, so the row's physical size changes with screen
        // density.
        params.height = 500;
        itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind everything, which here empties the list on
     * screen.
     */
    public void clearAll() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置TextView的渐变样式
     *
     * @param tv TextView
     */
    private void setTextViewStyles(TextView tv) {
        // A vertical gradient: red at the top to blue one text size below, e.g.
        // 0 to 48 for 48px text. CLAMP keeps anything lower blue.
        float h = tv.getPaint().getTextSize();
        LinearGradient linearGradientV = new LinearGradient(0, 0, 0, h, Color.RED, Color.BLUE, Shader.TileMode.CLAMP);
        // The shader is set on the TextView's own paint, so it stays on that view across rebinds;
        // invalidate redraws the view with it now.
        tv.getPaint().setShader(linearGradientV);
        tv.invalidate();
    }


    /**
     * Looks up the six views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class DownloadHolder extends RecyclerView.ViewHolder {
        /**
         * 维护的TextView
         */
        private TextView
                nameTextView = null,
                sizeTextView = null,
                dateTextView = null,
                infoTextView = null,
                authorTextView = null,
                downloadButtonView = null;

        public DownloadHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
            sizeTextView = itemView.findViewById(R.id.size);
            dateTextView = itemView.findViewById(R.id.date);
            infoTextView = itemView.findViewById(R.id.comment);
            authorTextView = itemView.findViewById(R.id.author);
            downloadButtonView = itemView.findViewById(R.id.download);
        }

    }

    /**
     * 替换扩展列表
     *
     * @param extensionInfos 扩展信息列表
     */
    public abstract void replaceList(List<DownloadExtensionInfo> extensionInfos);

    /**
     * 下载按钮点击事件
     *
     * @param view         按钮的 View
     * @param itemView     扩展条目的 View
     * @param extensionInfo 扩展的 JavaBean
     */
    protected abstract void onButtonClick(View view, View itemView, DownloadExtensionInfo extensionInfo);

    /**
     * 扩展条目点击事件
     */
    protected abstract void onClick(View v, DownloadExtensionInfo downloadExtension);
}
