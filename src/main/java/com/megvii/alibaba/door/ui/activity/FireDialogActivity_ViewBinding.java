/*
 * Connects FireDialogActivity's annotated fields to views found under a given root and wires the
 * cancel text to onFireAlarmCancelClick. Construction must come after the layout is set, because
 * every lookup is required and fails when an id is missing. unbind then nulls every field and
 * removes the one listener, and may be called only once.
 */
package com.megvii.alibaba.door.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class FireDialogActivity_ViewBinding implements Unbinder {
  private FireDialogActivity target;

  /**
   * Kept so unbind can detach the click listener from the cancel text.
   */
  private View view2131231002;

  @UiThread
  public FireDialogActivity_ViewBinding(FireDialogActivity target) {
    // Searches from the window's decor view, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FireDialogActivity_ViewBinding(final FireDialogActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding. The description string names both,
    // for the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.tv_fire_alarm_cancel, "field 'mTvFireAlarmTv' and method 'onFireAlarmCancelClick'");
    target.mTvFireAlarmTv = Utils.castView(view, R.id.tv_fire_alarm_cancel, "field 'mTvFireAlarmTv'", TextView.class);
    view2131231002 = view;
    // Clicks reach onFireAlarmCancelClick only through this listener, which stays on the cancel
    // view until unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFireAlarmCancelClick();
      }
    });
    target.mTvTextFireAlarm = Utils.findRequiredViewAsType(source, R.id.tv_fire_alarm_text, "field 'mTvTextFireAlarm'", TextView.class);
    target.mRLFireDialog = Utils.findRequiredViewAsType(source, R.id.rl_fire_dialog, "field 'mRLFireDialog'", RelativeLayout.class);
    target.mRLFirePwd = Utils.findRequiredViewAsType(source, R.id.rl_fire_pwd, "field 'mRLFirePwd'", RelativeLayout.class);
    target.mTvPassword = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mTvPassword'", TextView.class);
    target.mFlKeyPwdStatus = Utils.findRequiredViewAsType(source, R.id.fl_key_pwd_status, "field 'mFlKeyPwdStatus'", FrameLayout.class);
    target.mIvPwdStatus = Utils.findRequiredViewAsType(source, R.id.iv_pwd_status, "field 'mIvPwdStatus'", ImageView.class);
    target.mLLPwdConfirm = Utils.findRequiredViewAsType(source, R.id.layout_key_confirm, "field 'mLLPwdConfirm'", LinearLayout.class);
    target.mLLPwdDelete = Utils.findRequiredViewAsType(source, R.id.layout_key_delete, "field 'mLLPwdDelete'", LinearLayout.class);
    target.mTvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_key_confirm, "field 'mTvConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FireDialogActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvFireAlarmTv = null;
    target.mTvTextFireAlarm = null;
    target.mRLFireDialog = null;
    target.mRLFirePwd = null;
    target.mTvPassword = null;
    target.mFlKeyPwdStatus = null;
    target.mIvPwdStatus = null;
    target.mLLPwdConfirm = null;
    target.mLLPwdDelete = null;
    target.mTvConfirm = null;

    // Removing the listener drops the reference that the anonymous listener holds on the activity.
    view2131231002.setOnClickListener(null);
    view2131231002 = null;
  }
}
