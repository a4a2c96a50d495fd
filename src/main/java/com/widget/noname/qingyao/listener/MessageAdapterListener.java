package com.widget.noname.qingyao.listener;

import android.view.View;

public interface MessageAdapterListener {
    /**
     * A message row that holds an address was tapped.
     */
    void onIpaddrMsgClick(View view, String ipAddr);
}
