/*
 * Builds XPopup dialogs on the activity stored in ShareUtils. Most helpers take the builder at
 * once and post the show to the main looper, so they may be called from any thread.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Popups on the current activity (ShareUtils.getActivity()). The ones that are shown here are
 * shown on the main thread, after the caller's own settings on the returned builder.
 */
public class XPopupUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static XPopup.Builder getXPopupBuilder(Context context) {
        return new XPopup.Builder(context);
    }

    private static XPopup.Builder builder() {
        return getXPopupBuilder(ShareUtils.getActivity());
    }

    public static void asConfirm(String title, String content, OnConfirmListener confirmListener) {
        XPopup.Builder builder = builder();
        // The builder is taken before posting, so the activity current at call time is used.
        MAIN.post(() -> builder.asConfirm(title, content, confirmListener).show());
    }

    public static XPopup.Builder asCenterList(String title, String[] data, OnSelectListener selectListener) {
        XPopup.Builder builder = builder();
        // The show is posted, so settings made on the returned builder right after this call still
        // apply.
        MAIN.post(() -> builder.asCenterList(title, data, selectListener).show());
        return builder;
    }

    public static void asInput2Confirm(String title, String hint, String inputContent, OnInputConfirmListener listener) {
        XPopup.Builder builder = builder().dismissOnBackPressed(false);
        // Back does not dismiss the input dialog; only its buttons do.
        MAIN.post(() -> builder.asInputConfirm(title, null, inputContent, hint, listener).show());
    }

    public static void asInput2Confirm(String title, String inputContent, OnInputConfirmListener listener) {
        // Passes a null hint.
        asInput2Confirm(title, null, inputContent, listener);
    }

    public static AttachListPopupView asAttachList(String[] data, View atView, OnSelectListener selectListener) {
        // Returned unshown; the caller calls show(), as the version list does.
        return builder().atView(atView).asAttachList(data, null, selectListener);
    }

    public static void asCustom(BasePopupView popupView) {
        XPopup.Builder builder = builder();
        MAIN.post(() -> builder.asCustom(popupView).show());
    }

    public static BasePopupView loading(String text) {
        // Shown at once on the calling thread, not posted, and back does not dismiss it; the
        // caller must dismiss the returned view.
        return builder().dismissOnBackPressed(false).asLoading(text).show();
    }
}
