/*
 * Butter Knife view binding for EngineerActivity: the constructor looks up seven views by resource
 * id and stores them in the activity's fields, and unbind clears them again. The Unbinder returned
 * by the binding call must be unbound at most once.
 */
package com.megvii.alibaba.door.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class EngineerActivity_ViewBinding implements Unbinder {
  private EngineerActivity target;

  @UiThread
  public EngineerActivity_ViewBinding(EngineerActivity target) {
    // With no root view given, the window's decor view serves as the root, so every id is searched
    // in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EngineerActivity_ViewBinding(EngineerActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has a
    // different type.
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mTvFaceArgue = Utils.findRequiredViewAsType(source, R.id.tv_face_argue, "field 'mTvFaceArgue'", TextView.class);
    target.mTvDoorInfo = Utils.findRequiredViewAsType(source, R.id.tv_door_info, "field 'mTvDoorInfo'", TextView.class);
    target.mTvLog = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'mTvLog'", TextView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.lout_linea_layout, "field 'mLinearLayout'", LinearLayout.class);
    target.mBtnHome = Utils.findRequiredViewAsType(source, R.id.btn_home, "field 'mBtnHome'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EngineerActivity target = this.target;
    // A second unbind call fails here rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call hits the check
    // above.
    this.target = null;

    target.mTvAccount = null;
    target.mTvFaceArgue = null;
    target.mTvDoorInfo = null;
    target.mTvLog = null;
    target.mBtnBack = null;
    target.mLinearLayout = null;
    target.mBtnHome = null;
  }
}
