/*
 * Wraps the sub_fragment_asset_layout layout as a data-binding object. It exposes that layout's
 * buttons, check boxes, progress bars, radio group, radio buttons and path text view as final
 * fields, and holds one bindable AssetFragmentData. The static inflate methods build a new view
 * tree from the layout, and the bind methods wrap a view that already exists. The variants without
 * a component pass DataBindingUtil's default component to the deprecated ones. setData is
 * abstract, so a concrete subclass decides how data reaches the views.
 */
package com.widget.noname.qingyao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.databinding.AssetFragmentData;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;

public abstract class AssetFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonClickAskUpdate;

  @NonNull
  public final Button buttonClickAskUpdateAsset;

  @NonNull
  public final CheckBox checkboxAssetAudio;

  @NonNull
  public final CheckBox checkboxAssetFont;

  @NonNull
  public final CheckBox checkboxAssetImage;

  @NonNull
  public final CheckBox checkboxButtonAutoUpdate;

  @NonNull
  public final RxTextRoundProgressBar downloadProgressAsset;

  @NonNull
  public final RxTextRoundProgressBar downloadProgressInfo;

  @NonNull
  public final RadioGroup radioGroupUpdate;

  @NonNull
  public final RadioButton ratioButtonGithub;

  @NonNull
  public final RadioButton ratioButtonGithubGhproxy;

  @NonNull
  public final RadioButton ratioButtonGithubMirror2;

  @NonNull
  public final TextView tvAssetPath;

  /**
   * Current data object returned by getData; it stays null until something assigns it.
   */
  @Bindable
  protected AssetFragmentData mData;

  /**
   * Hands the binding component, root view and local field count to ViewDataBinding, then stores
   * each view reference as given, so the argument order must match the parameter list.
   */
  protected AssetFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonClickAskUpdate, Button buttonClickAskUpdateAsset, CheckBox checkboxAssetAudio,
      CheckBox checkboxAssetFont, CheckBox checkboxAssetImage, CheckBox checkboxButtonAutoUpdate,
      RxTextRoundProgressBar downloadProgressAsset,
      RxTextRoundProgressBar downloadProgressInfo, RadioGroup radioGroupUpdate,
      RadioButton ratioButtonGithub, RadioButton ratioButtonGithubGhproxy,
      RadioButton ratioButtonGithubMirror2, TextView tvAssetPath) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonClickAskUpdate = buttonClickAskUpdate;
    this.buttonClickAskUpdateAsset = buttonClickAskUpdateAsset;
    this.checkboxAssetAudio = checkboxAssetAudio;
    this.checkboxAssetFont = checkboxAssetFont;
    this.checkboxAssetImage = checkboxAssetImage;
    this.checkboxButtonAutoUpdate = checkboxButtonAutoUpdate;
    this.downloadProgressAsset = downloadProgressAsset;
    this.downloadProgressInfo = downloadProgressInfo;
    this.radioGroupUpdate = radioGroupUpdate;
    this.ratioButtonGithub = ratioButtonGithub;
    this.ratioButtonGithubGhproxy = ratioButtonGithubGhproxy;
    this.ratioButtonGithubMirror2 = ratioButtonGithubMirror2;
    this.tvAssetPath = tvAssetPath;
  }

  /**
   * Implemented by a subclass, which decides how the new data is stored and shown.
   */
  public abstract void setData(@Nullable AssetFragmentData data);

  @Nullable
  public AssetFragmentData getData() {
    return mData;
  }

  @NonNull
  public static AssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root; when attachToRoot is false the new view is only sized
    // against root, not added to it.
    return ViewDataBinding.<AssetFragmentBinding>inflateInternal(inflater, R.layout.sub_fragment_asset_layout, root, attachToRoot, component);
  }

  @NonNull
  public static AssetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must add the returned root
    // view to a hierarchy itself.
    return ViewDataBinding.<AssetFragmentBinding>inflateInternal(inflater, R.layout.sub_fragment_asset_layout, null, false, component);
  }

  @NonNull
  public static AssetFragmentBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssetFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns ViewDataBinding, so the result is cast to this type.
    return (AssetFragmentBinding)bind(component, view, R.layout.sub_fragment_asset_layout);
  }
}
