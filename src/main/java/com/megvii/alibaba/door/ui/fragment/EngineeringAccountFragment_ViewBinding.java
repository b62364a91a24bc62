/*
 * Binds the views of an engineering-account fragment's inflated layout into that fragment's
 * fields, and sends clicks on four views to its handler methods. The constructor runs on the UI
 * thread with the inflated root as source. It looks up each id, casts the view to the field's type
 * and installs debounced click listeners. The four private View fields keep the clickable views
 * only so that unbind can detach their listeners. unbind reverses the constructor by clearing the
 * fragment's fields and dropping the listeners, and it can succeed only once per binding.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class EngineeringAccountFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views; unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private EngineeringAccountFragment target;

  /**
   * Held only so unbind can remove this view's click listener; the same holds for the three View
   * fields below.
   */
  private View changePwdView;

  private View recordHostSettingView;

  private View nextView;

  private View changeOpenDoorPwdView;

  @UiThread
  public EngineeringAccountFragment_ViewBinding(final EngineeringAccountFragment target,
                                                View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing from source or
    // the view is not of the given class. A layout change that drops one of these ids therefore
    // fails when the binding is built, not later.
    target.et_TsSystemAddr= Utils.findRequiredViewAsType(source, R.id.et_TsSystemAddr, "field 'et_TsSystemAddr'", EditText.class);
    target.Spinner_IS_DEBUG = Utils.findRequiredViewAsType(source, R.id.Spinner_IS_DEBUG, "field 'Spinner_IS_DEBUG'", Spinner.class);
    target.mTvHost = Utils.findRequiredViewAsType(source, R.id.tv_host, "field 'mTvHost'",
      TextView.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'",
      TextView.class);
    target.mAuthStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_status,
      "field 'mAuthStatusTv'", TextView.class);
    target.mTvNetworkStatus = Utils.findRequiredViewAsType(source, R.id.tv_network_status,
      "field 'mTvNetworkStatus'", TextView.class);
    target.mTvMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'mTvMode'",
      TextView.class);
    target.mTvGroupSize = Utils.findRequiredViewAsType(source, R.id.tv_group_size,
      "field 'mTvGroupSize'", TextView.class);
    // When one view is both a field and a click target, it is looked up once as a plain View, cast
    // for the field, and then reused for the listener, so both refer to the same view.
    View view = Utils.findRequiredView(source, R.id.tv_change_pwd,
      "field 'mTvChangePwd' and method 'changePwd'");
    target.mTvChangePwd = Utils.castView(view, R.id.tv_change_pwd, "field 'mTvChangePwd'",
      TextView.class);
    changePwdView = view;
    // DebouncingOnClickListener collapses quick repeated taps into one call, so a double tap does
    // not run changePwd twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePwd();
      }
    });
    target.mTvFeatureSyncTime = Utils.findRequiredViewAsType(source, R.id.tv_feature_sync_time,
      "field 'mTvFeatureSyncTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_recognize_record_host_setting,
      "field 'mTvRecordHostSetting' and method 'openRecordHostSetting'");
    target.mTvRecordHostSetting = Utils.castView(view, R.id.tv_recognize_record_host_setting,
      "field 'mTvRecordHostSetting'", TextView.class);
    recordHostSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRecordHostSetting();
      }
    });
    target.mLLRecordHostSetting = Utils.findRequiredViewAsType(source, R.id.ll_recognize_record_host_setting, "field 'mLLRecordHostSetting'", LinearLayout.class);
    target.mRLSpinner = Utils.findRequiredViewAsType(source, R.id.rl_layout_group_recognize, "field 'mRLSpinner'", RelativeLayout.class);
    // Bound as a TextView, so the target field must accept a TextView whatever its name says.
    target.mSpinnerGroupRecognizeMethod = Utils.findRequiredViewAsType(source, R.id.spinner_group_recognize, "field 'mSpinnerGroupRecognizeMethod'", TextView.class);
    target.mIvOpenMethodDownMenu = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'mIvOpenMethodDownMenu'", ImageView.class);
    target.mLLAccountSetting = Utils.findRequiredViewAsType(source, R.id.ll_account_setting, "field 'mLLAccountSetting'", LinearLayout.class);
    // btn_next has no field in the fragment; only its listener is bound, and nextView keeps the
    // view for unbind.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_open_door_pwd, "method 'changeOpenDoorPwd'");
    changeOpenDoorPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeOpenDoorPwd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EngineeringAccountFragment target = this.target;
    // target is copied to a local before the field is nulled, so this call can still clear the
    // fragment's fields while a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here so the fragment holds no views after
    // unbinding; a field added to the constructor needs a matching line here.
    target.et_TsSystemAddr= null;
    target.Spinner_IS_DEBUG= null;
    target.mTvHost = null;
    target.mTvAccount = null;
    target.mAuthStatusTv = null;
    target.mTvNetworkStatus = null;
    target.mTvMode = null;
    target.mTvGroupSize = null;
    target.mTvChangePwd = null;
    target.mTvFeatureSyncTime = null;
    target.mTvRecordHostSetting = null;
    target.mLLRecordHostSetting = null;
    target.mRLSpinner = null;
    target.mSpinnerGroupRecognizeMethod = null;
    target.mIvOpenMethodDownMenu = null;
    target.mLLAccountSetting = null;

    // Removing each listener cuts the path from the view back to the fragment through the
    // anonymous listener class.
    changePwdView.setOnClickListener(null);
    changePwdView = null;
    recordHostSettingView.setOnClickListener(null);
    recordHostSettingView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    changeOpenDoorPwdView.setOnClickListener(null);
    changeOpenDoorPwdView = null;
  }
}
