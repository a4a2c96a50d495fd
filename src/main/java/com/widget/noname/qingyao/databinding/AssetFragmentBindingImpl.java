/*
 * Keeps the views of an asset screen in step with one observable AssetFragmentData object: several
 * labels, two update buttons, a checkbox and three radio buttons. setData and property-change
 * notifications from the data object only set bits in the shared mDirtyFlags field and ask for a
 * rebind. executeBindings later takes a snapshot of those bits and rewrites only the views whose
 * inputs changed. Every access to the flags is guarded by synchronized(this), so notifications
 * from other threads can mark work while a bind is running. The checkbox also writes back: its
 * listener routes into _internalCallbackOnCheckedChanged, which changes the data's update status.
 */
package com.widget.noname.qingyao.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.widget.noname.qingyao.R;

/**
 * Implements the callback Listener interface so that mCallback1 can forward changes to the
 * checkbox, tagged with source id 1, into _internalCallbackOnCheckedChanged.
 */
public class AssetFragmentBindingImpl extends AssetFragmentBinding implements com.widget.noname.qingyao.generated.callback.OnCheckedChangeListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for this table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to the fixed slots 15 to 21 of the bindings array, so mapBindings can place
     * these views by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 15 to 21 hold views that no expression writes to; they are only handed to the
        // superclass constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radio_group_update, 15);
        sViewsWithIds.put(R.id.checkbox_button_auto_update, 16);
        sViewsWithIds.put(R.id.downloadProgressInfo, 17);
        sViewsWithIds.put(R.id.checkbox_asset_image, 18);
        sViewsWithIds.put(R.id.checkbox_asset_font, 19);
        sViewsWithIds.put(R.id.checkbox_asset_audio, 20);
        sViewsWithIds.put(R.id.downloadProgressAsset, 21);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Views without ids are kept by their slot index in the bindings array, for example
     * mboundView10 comes from slot 10.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.CheckBox mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Created once in the constructor, and attached to mboundView7 only on a full invalidation
     * (bit 0x8000).
     */
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;

    /**
     * mapBindings walks root and fills a 22-slot array; slots 15 to 21 come from the id table
     * above, and the lower slots hold the views that carry expressions.
     */
    public AssetFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private AssetFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Each cast must match the view type at its slot, so a layout change that moves or retypes
        // a view fails here with ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[12]
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.CheckBox) bindings[16]
            , (com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar) bindings[21]
            , (com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar) bindings[17]
            , (android.widget.RadioGroup) bindings[15]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // The tag of each bound view is cleared once the view has been located, which leaves the
        // tag free for other use.
        this.buttonClickAskUpdate.setTag(null);
        this.buttonClickAskUpdateAsset.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.CheckBox) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.ratioButtonGithub.setTag(null);
        this.ratioButtonGithubGhproxy.setTag(null);
        this.ratioButtonGithubMirror2.setTag(null);
        this.tvAssetPath.setTag(null);
        // Ties this binding to root so it can be looked up from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.widget.noname.qingyao.generated.callback.OnCheckedChangeListener(this, 1);
        // mDirtyFlags starts at -1L from its initializer, which runs before this body;
        // invalidateAll then replaces it with 0x8000, so the first bind writes every view and also
        // installs the checkbox listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. Bit 0x8000 alone is enough because every mask
                // in executeBindings includes it (for example 0x8201 for the latest-version text),
                // while 0x8000 on its own also selects the listener setup.
                mDirtyFlags = 0x8000L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x8000 alone.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 6 is accepted. A value of another type fails the cast with
        // ClassCastException, and null is passed on to setData.
        if (6 == variableId) {
            setData((com.widget.noname.qingyao.databinding.AssetFragmentData) variable);
        }
        else {
            // An unknown id leaves the binding unchanged and reports false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.widget.noname.qingyao.databinding.AssetFragmentData Data) {
        // Registers Data as observed object slot 0, which is why onFieldChange dispatches on
        // localFieldId 0.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 appears in every per-view mask, so a new data object refreshes every bound
            // view except the listener, which needs 0x8000.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other localFieldId returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeData((com.widget.noname.qingyao.databinding.AssetFragmentData) object, fieldId);
        }
        return false;
    }
    /**
     * Translates a property id from the data object into one dirty bit. fieldId 0 means all
     * properties changed and maps to 0x1, the same bit setData uses. For example, a change to
     * updateVersion arrives as fieldId 15 and sets 0x200. Only the mask 0x8201 in executeBindings
     * matches it, so only mboundView10 is rewritten. Unknown ids mark nothing and return false.
     */
    private boolean onChangeData(com.widget.noname.qingyao.databinding.AssetFragmentData Data, int fieldId) {
        if (fieldId == 0) {
            // data._all
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
            // data.updateUri
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 1) {
            // data.assetPath
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 16) {
            // data.version
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 2) {
            // data.assetSize
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 13) {
            // data.updateStatus
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 8) {
            // data.downloadProgress
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 4) {
            // data.canUpdate
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 11) {
            // data.updateBtnStr
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 15) {
            // data.updateVersion
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 12) {
            // data.updateChangeLog
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 3) {
            // data.canAssetUpdate
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 10) {
            // data.updateBtnAssetStr
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 7) {
            // data.downloadAssetProgress
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 5) {
            // data.currentDownloadProgress
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, then only the local copy is used. A
        // notification that lands during the rest of the bind sets a fresh bit in mDirtyFlags and
        // is handled on the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals default to 0, false or null, which is also what the views receive when data
        // is null: both buttons disabled, the checkbox hidden, and the labels built from a null
        // value.
        int dataUpdateStatus = 0;
        java.lang.String dataUpdateVersionText = null;
        // mData is read once, so a concurrent setData cannot swap objects halfway through this
        // pass.
        com.widget.noname.qingyao.databinding.AssetFragmentData data = mData;
        boolean dataAssetSizeJavaLangObjectNull = false;
        java.lang.String dataAssetSize = null;
        java.lang.String dataAssetSizeText = null;
        java.lang.String dataUpdateBtnAssetStr = null;
        java.lang.String dataCurrentDownloadProgress = null;
        java.lang.String dataCurrentDownloadProgressText = null;
        java.lang.String dataUpdateChangeLog = null;
        java.lang.String dataUpdateChangeLogText = null;
        java.lang.String dataDownloadAssetProgress = null;
        boolean dataUpdateStatusInt5Boolean = false;
        boolean dataUpdateStatusNotInt5Boolean = false;
        java.lang.String dataUpdateVersion = null;
        boolean dataIsCanAssetUpdate = false;
        java.lang.String dataDownloadProgress = null;
        java.lang.String dataUpdateBtnStr = null;
        java.lang.String dataVersion = null;
        java.lang.String dataVersionText = null;
        java.lang.String dataUpdateUri = null;
        boolean githubChecked = false;
        boolean githubGhproxyChecked = false;
        boolean githubMirror2Checked = false;
        java.lang.String dataAssetPath = null;
        java.lang.String dataAssetPathText = null;
        boolean dataIsCanUpdate = false;

        // 0xffff covers bits 0x1 through 0x8000, which is every bit that setData, onChangeData and
        // invalidateAll can set.
        if ((dirtyFlags & 0xffffL) != 0) {


            // The null test is kept in a separate boolean because the size label further down
            // picks its text from it.
            if ((dirtyFlags & 0x8011L) != 0) {

                    if (data != null) {
                        // read data.assetSize
                        dataAssetSize = data.getAssetSize();
                    }


                    // read data.assetSize == null
                    dataAssetSizeJavaLangObjectNull = (dataAssetSize) == (null);
                if((dirtyFlags & 0x8011L) != 0) {
                    if(dataAssetSizeJavaLangObjectNull) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


            }
            // Each block reads its property only when its own bit, 0x1 or 0x8000 is set. When the
            // value is null, the label becomes the prefix followed by "null", because string
            // concatenation renders null that way.
            if ((dirtyFlags & 0xc001L) != 0) {


                    if (data != null) {
                        // read data.currentDownloadProgress
                        dataCurrentDownloadProgress = data.getCurrentDownloadProgress();
                    }


                    // read ("当前已下载的文件:") + (data.currentDownloadProgress)
                    dataCurrentDownloadProgressText = ("当前已下载的文件:") + (dataCurrentDownloadProgress);
            }
            // The asset download progress is shown as read, with no label prefix.
            if ((dirtyFlags & 0xa001L) != 0) {


                    if (data != null) {
                        // read data.downloadAssetProgress
                        dataDownloadAssetProgress = data.getDownloadAssetProgress();
                    }
            }
            if ((dirtyFlags & 0x8401L) != 0) {


                    if (data != null) {
                        // read data.updateChangeLog
                        dataUpdateChangeLog = data.getUpdateChangeLog();
                    }


                    // read ("更新日志:") + (data.updateChangeLog)
                    dataUpdateChangeLogText = ("更新日志:") + (dataUpdateChangeLog);
            }
            if ((dirtyFlags & 0x8201L) != 0) {


                    if (data != null) {
                        // read data.updateVersion
                        dataUpdateVersion = data.getUpdateVersion();
                    }


                    // read ("最新版本:") + (data.updateVersion)
                    dataUpdateVersionText = ("最新版本:") + (dataUpdateVersion);
            }
            if ((dirtyFlags & 0x8801L) != 0) {

                    if (data != null) {
                        // read data.canAssetUpdate
                        dataIsCanAssetUpdate = data.isCanAssetUpdate();
                    }
            }
            if ((dirtyFlags & 0x8101L) != 0) {

                    if (data != null) {
                        // read data.updateBtnStr
                        dataUpdateBtnStr = data.getUpdateBtnStr();
                    }
            }
            if ((dirtyFlags & 0x8009L) != 0) {


                    if (data != null) {
                        // read data.version
                        dataVersion = data.getVersion();
                    }


                    // read ("资源版本: ") + (data.version)
                    dataVersionText = ("资源版本: ") + (dataVersion);
            }
            if ((dirtyFlags & 0x8081L) != 0) {

                    if (data != null) {
                        // read data.canUpdate
                        dataIsCanUpdate = data.isCanUpdate();
                    }
            }
            if ((dirtyFlags & 0x8041L) != 0) {

                    if (data != null) {
                        // read data.downloadProgress
                        dataDownloadProgress = data.getDownloadProgress();
                    }
            }
            if ((dirtyFlags & 0x9001L) != 0) {

                    if (data != null) {
                        // read data.updateBtnAssetStr
                        dataUpdateBtnAssetStr = data.getUpdateBtnAssetStr();
                    }
            }
            // Status 5 drives two opposite booleans. mboundView7 is visible only when the status
            // is 5, and it is checked whenever the status is not 5, so when it appears it starts
            // unchecked.
            if ((dirtyFlags & 0x8021L) != 0) {

                    if (data != null) {
                        // read data.updateStatus
                        dataUpdateStatus = data.getUpdateStatus();
                    }


                    // read data.updateStatus != 5
                    dataUpdateStatusNotInt5Boolean = (dataUpdateStatus != 5);
                    // read data.updateStatus == 5
                    dataUpdateStatusInt5Boolean = (dataUpdateStatus == 5);
                if((dirtyFlags & 0x8021L) != 0) {
                    if(dataUpdateStatusInt5Boolean) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }
            // The radio state comes from comparing updateUri to three fixed base strings. Calling
            // equals on the literal side means a null uri leaves all three unchecked. A uri that
            // differs from all three strings, even by a trailing slash, also leaves all three
            // unchecked.
            if ((dirtyFlags & 0x8003L) != 0) {


                    if (data != null) {
                        // read data.updateUri
                        dataUpdateUri = data.getUpdateUri();
                    }


                    // read ("https://raw.fastgit.org/example-user/example-project/master/").equals(data.updateUri)
                    githubMirror2Checked = ("https://raw.fastgit.org/example-user/example-project/master/").equals(dataUpdateUri);
                    // read ("https://ghproxy.com/https://raw.githubusercontent.com/example-user/example-project/master").equals(data.updateUri)
                    githubGhproxyChecked = ("https://ghproxy.com/https://raw.githubusercontent.com/example-user/example-project/master").equals(dataUpdateUri);
                    // read ("https://raw.githubusercontent.com/example-user/example-project/master").equals(data.updateUri)
                    githubChecked = ("https://raw.githubusercontent.com/example-user/example-project/master").equals(dataUpdateUri);
            }
            // The asset path label uses its own prefix text, concatenated the same way as the
            // other labels.
            if ((dirtyFlags & 0x8005L) != 0) {


                    if (data != null) {
                        // read data.assetPath
                        dataAssetPath = data.getAssetPath();
                    }


                    // read ("资源路径：") + (data.assetPath)
                    dataAssetPathText = ("资源路径：") + (dataAssetPath);
            }
            // The null test computed earlier chooses the placeholder over the size. Appending ""
            // turns the chosen value into a String before the label prefix is added.
            if ((dirtyFlags & 0x8011L) != 0) {

                // read (data.assetSize == null) ? ("加载中...") : (data.assetSize)
                java.lang.String dataAssetSizeOrLoading = dataAssetSizeJavaLangObjectNull ? ("加载中...") : dataAssetSize;
                // read ("资源大小：") + (the size text above)
                dataAssetSizeText = (("资源大小：") + (dataAssetSizeOrLoading + ""));
            }
        }
        // Second phase: each view write uses the same mask as the read that produced its value, so
        // a view is touched only when its source, the whole data object, or a full invalidation is
        // marked.
        if ((dirtyFlags & 0x8081L) != 0) {

            // The enabled state and the text of each button come from separate properties and
            // separate bits, so either one can change without the other.
            this.buttonClickAskUpdate.setEnabled(dataIsCanUpdate);
        }
        if ((dirtyFlags & 0x8101L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonClickAskUpdate, dataUpdateBtnStr);
        }
        if ((dirtyFlags & 0x8801L) != 0) {

            this.buttonClickAskUpdateAsset.setEnabled(dataIsCanAssetUpdate);
        }
        if ((dirtyFlags & 0x9001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonClickAskUpdateAsset, dataUpdateBtnAssetStr);
        }
        if ((dirtyFlags & 0x8201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, dataUpdateVersionText);
        }
        if ((dirtyFlags & 0x8401L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, dataUpdateChangeLogText);
        }
        if ((dirtyFlags & 0xa001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, dataDownloadAssetProgress);
        }
        if ((dirtyFlags & 0xc001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView14, dataCurrentDownloadProgressText);
        }
        if ((dirtyFlags & 0x8009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, dataVersionText);
        }
        if ((dirtyFlags & 0x8011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, dataAssetSizeText);
        }
        // The checked state and the visibility share mask 0x8021, so they always change together
        // from the same status value.
        if ((dirtyFlags & 0x8021L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView7, dataUpdateStatusNotInt5Boolean);
            this.mboundView7.setVisibility(dataUpdateStatusInt5Boolean ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        // Only 0x8000 installs the listener, so setData and property changes never attach it
        // again. Passing a null InverseBindingListener means the checked state is not written back
        // two-way; the write-back goes only through mCallback1.
        if ((dirtyFlags & 0x8000L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView7, (android.widget.CompoundButton.OnCheckedChangeListener)mCallback1, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x8041L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, dataDownloadProgress);
        }
        // All three radio buttons are set together from one uri. The three strings differ, so at
        // most one of them ends up checked.
        if ((dirtyFlags & 0x8003L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ratioButtonGithub, githubChecked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ratioButtonGithubGhproxy, githubGhproxyChecked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ratioButtonGithubMirror2, githubMirror2Checked);
        }
        if ((dirtyFlags & 0x8005L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAssetPath, dataAssetPathText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data
        com.widget.noname.qingyao.databinding.AssetFragmentData data = mData;



        // Despite its name, this flag is true when data is not null. With no data object, a
        // checkbox change is ignored.
        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {


            if (callbackArg_1) {
                // Checking the box sets status 3. The box is shown only while the status is 5, so
                // if the data object reports the change, the next bind hides it.
                data.setUpdateStatus(3);
            }
            else {
                // Unchecking the box writes back the current status unchanged.
                data.setUpdateStatus(data.getUpdateStatus());
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
