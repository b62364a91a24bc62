/*
 * Binds the holder's address TextView from the given row view; ButterKnife's
 * findRequiredViewAsType throws if no view with that id exists or it is not a TextView. unbind
 * clears the field and this binding's own target reference.
 */
package com.megvii.alibaba.door.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class SettingBoxAdapter$BoxHolder_ViewBinding implements Unbinder {
  private SettingBoxAdapter.BoxHolder target;

  @UiThread
  public SettingBoxAdapter$BoxHolder_ViewBinding(SettingBoxAdapter.BoxHolder target, View source) {
    this.target = target;

    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingBoxAdapter.BoxHolder target = this.target;
    // Because target is set to null next, a second unbind call throws, so each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAddress = null;
  }
}
