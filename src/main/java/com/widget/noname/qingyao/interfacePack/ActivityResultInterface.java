package com.widget.noname.qingyao.interfacePack;

import android.content.Intent;

/**
 * Receives the activity result of the request code it is registered under in
 * ShareUtils.activityResultMap.
 */
public interface ActivityResultInterface {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
