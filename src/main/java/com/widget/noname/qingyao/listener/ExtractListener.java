package com.widget.noname.qingyao.listener;

/**
 * Progress of an import: ZipUtil reports through it, LaunchActivity shows it on the import page.
 */
public interface ExtractListener {
    /**
     * @param progress 0 to 100, or -1 to leave the bar as it is
     * @param info     a message for the import page, or null
     */
    void onExtractProgress(int progress, String info);

    /**
     * @param realPath where the archive was extracted
     * @param exts     null for a game package, else the extension names joined by the split token
     */
    void onExtractSaved(String realPath, String exts);

    void onExtractError(Throwable e);

    void onExtractError(String info);

    void onExtractDone();

    void onExtractCancel();
}
