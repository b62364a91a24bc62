/*
 * Binds the fragment's view fields by looking up ids in a source view and wires the next and quit
 * buttons to onViewClicked and onQuitClicked. The constructor needs every bound id present in the
 * source view, since the required lookups throw otherwise. unbind reverses the work: it nulls the
 * fields and removes both click listeners. It can run only once, as a second call finds target
 * null and throws. mPopupWindow and mModeAdapter are not set here; initPopupMenu creates them.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class SettingLoginKoalaFragment_ViewBinding implements Unbinder {
  private SettingLoginKoalaFragment target;

  /**
   * The button views are kept so unbind can remove their click listeners.
   */
  private View mNextBtnView;

  private View mQuitBtnView;

  @UiThread
  public SettingLoginKoalaFragment_ViewBinding(final SettingLoginKoalaFragment target,
      View source) {
    this.target = target;

    target.mEtHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mEtHost'", EditText.class);
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mAuthStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_status, "field 'mAuthStatusTv'", TextView.class);
    View view;
    // The next button is both a field and a click target, so it is looked up once and then cast to
    // ImageView.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'onViewClicked'");
    target.mNextBtn = Utils.castView(view, R.id.btn_next, "field 'mNextBtn'", ImageView.class);
    mNextBtnView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // onViewClicked twice and start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mSPMode = Utils.findRequiredViewAsType(source, R.id.spinner_mode, "field 'mSPMode'", TextView.class);
    target.mIvDownMenu = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'mIvDownMenu'", ImageView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version_code, "field 'mTvVersion'", TextView.class);
    // The quit button gets only a click listener; no field is stored on the fragment for it.
    view = Utils.findRequiredView(source, R.id.btn_quit, "method 'onQuitClicked'");
    mQuitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuitClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingLoginKoalaFragment target = this.target;
    // target is nulled right after this check, which is what makes unbind one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtHost = null;
    target.mEtAccount = null;
    target.mEtPwd = null;
    target.mAuthStatusTv = null;
    target.mNextBtn = null;
    target.mSPMode = null;
    target.mIvDownMenu = null;
    target.mTvVersion = null;

    // Clearing the listeners drops the views' references to the fragment through the anonymous
    // listeners.
    mNextBtnView.setOnClickListener(null);
    mNextBtnView = null;
    mQuitBtnView.setOnClickListener(null);
    mQuitBtnView = null;
  }
}
