/*
 * Bindable state for the game files page: each setter stores its value and notifies its own BR id
 * so bound views refresh. The two status setters also notify the derived canUpdate or
 * canAssetUpdate property and then set the matching button text through its own setter, so one
 * status change refreshes the status, the button's enabled state and its label.
 */
package com.widget.noname.qingyao.databinding;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.widget.noname.qingyao.BR;

/**
 * The observable data of the game files page. Update status: 1 can check, 2 checking, 3 update
 * found, 4 downloading, 5 up to date, 6 a file failed; the asset status uses the same codes. The
 * buttons' texts and whether they can be pressed follow from the two statuses.
 */
public class AssetFragmentData extends BaseObservable {
    private String assetPath;
    private String assetSize;
    private String version;
    private String updateUri;
    private String updateVersion;
    private String updateChangeLog;
    /**
     * Progress values are preformatted text, shown as given.
     */
    private String downloadProgress;
    private String downloadAssetProgress;
    private String currentDownloadProgress;
    private String updateBtnStr;
    private String updateBtnAssetStr;
    /**
     * Both statuses start at 0, which no switch case handles: the update button text stays null
     * and canUpdate is false, while canAssetUpdate is true.
     */
    private int updateStatus;
    private int updateAssetStatus;

    @Bindable
    public String getAssetPath() {
        return assetPath;
    }

    /**
     * Each setter notifies even when the value is unchanged.
     */
    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        notifyPropertyChanged(BR.assetPath);
    }

    @Bindable
    public String getAssetSize() {
        return assetSize;
    }

    public void setAssetSize(String assetSize) {
        this.assetSize = assetSize;
        notifyPropertyChanged(BR.assetSize);
    }

    @Bindable
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        notifyPropertyChanged(BR.version);
    }

    @Bindable
    public String getUpdateUri() {
        return updateUri;
    }

    public void setUpdateUri(String updateUri) {
        this.updateUri = updateUri;
        notifyPropertyChanged(BR.updateUri);
    }

    @Bindable
    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
        notifyPropertyChanged(BR.updateVersion);
    }

    @Bindable
    public String getUpdateChangeLog() {
        return updateChangeLog;
    }

    public void setUpdateChangeLog(String updateChangeLog) {
        this.updateChangeLog = updateChangeLog;
        notifyPropertyChanged(BR.updateChangeLog);
    }

    @Bindable
    public String getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.downloadProgress = downloadProgress;
        notifyPropertyChanged(BR.downloadProgress);
    }

    @Bindable
    public String getDownloadAssetProgress() {
        return downloadAssetProgress;
    }

    public void setDownloadAssetProgress(String downloadAssetProgress) {
        this.downloadAssetProgress = downloadAssetProgress;
        notifyPropertyChanged(BR.downloadAssetProgress);
    }

    @Bindable
    public String getCurrentDownloadProgress() {
        return currentDownloadProgress;
    }

    public void setCurrentDownloadProgress(String currentDownloadProgress) {
        this.currentDownloadProgress = currentDownloadProgress;
        notifyPropertyChanged(BR.currentDownloadProgress);
    }

    @Bindable
    public String getUpdateBtnStr() {
        return updateBtnStr;
    }

    public void setUpdateBtnStr(String updateBtnStr) {
        this.updateBtnStr = updateBtnStr;
        notifyPropertyChanged(BR.updateBtnStr);
    }

    @Bindable
    public String getUpdateBtnAssetStr() {
        return updateBtnAssetStr;
    }

    public void setUpdateBtnAssetStr(String updateBtnAssetStr) {
        this.updateBtnAssetStr = updateBtnAssetStr;
        notifyPropertyChanged(BR.updateBtnAssetStr);
    }

    @Bindable
    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
        notifyPropertyChanged(BR.updateStatus);
        // isCanUpdate is computed from updateStatus, so without this notification views bound to
        // it would keep the old value.
        notifyPropertyChanged(BR.canUpdate);
        // E.g. status 4 sets the downloading label and makes canUpdate false; a status outside 1
        // to 6 keeps the previous label.
        switch (updateStatus) {
            case 1:
                // Setting the text through its setter also notifies updateBtnStr.
                setUpdateBtnStr("检查更新");
                break;
            case 2:
                setUpdateBtnStr("正在检查更新...");
                break;
            case 3:
                setUpdateBtnStr("下载更新");
                break;
            case 4:
                setUpdateBtnStr("正在下载更新...");
                break;
            case 5:
                setUpdateBtnStr("已是最新版本");
                break;
            case 6:
                setUpdateBtnStr("有文件下载失败，重新下载");
                break;
        }
    }

    @Bindable
    public int getUpdateAssetStatus() {
        return updateAssetStatus;
    }

    public void setUpdateAssetStatus(int updateAssetStatus) {
        this.updateAssetStatus = updateAssetStatus;
        notifyPropertyChanged(BR.updateAssetStatus);
        // Same reason as canUpdate: canAssetUpdate is derived from this status.
        notifyPropertyChanged(BR.canAssetUpdate);
        // Only 2, 4 and 5 have their own labels; 1, 3, 6 and any other value show the plain
        // update-assets label.
        switch (updateAssetStatus) {
            case 2:
                setUpdateBtnAssetStr("正在检查素材...");
                break;
            case 4:
                setUpdateBtnAssetStr("正在下载素材...");
                break;
            case 5:
                setUpdateBtnAssetStr("素材已是最新，再次检查");
                break;
            default:
                setUpdateBtnAssetStr("更新素材");
        }
    }

    /**
     * The check or download can be started: nothing is being checked or downloaded, and the game
     * is not already up to date.
     */
    @Bindable
    public boolean isCanUpdate() {
        // E.g. 5 (up to date) gives false, so the button stays disabled until the status changes
        // again.
        return updateStatus == 1 || updateStatus == 3 || updateStatus == 6;
    }

    /**
     * The asset check can be started: nothing is being checked or downloaded.
     */
    @Bindable
    public boolean isCanAssetUpdate() {
        // Unlike canUpdate, status 5 still allows pressing, matching its check-again label.
        return updateAssetStatus != 2 && updateAssetStatus != 4;
    }
}
