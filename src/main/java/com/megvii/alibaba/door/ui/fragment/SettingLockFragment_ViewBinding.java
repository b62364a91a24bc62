/*
 * Binds SettingLockFragment's views from a view tree, wires its two click handlers, and clears all
 * of it on unbind. The constructor looks up each required view, failing if one is missing or of
 * the wrong type, and assigns it to the fragment's field. Clicks on the next and quit buttons go
 * through debouncing listeners to onViewClicked and onQuitClicked. The two button views are kept
 * in fields so unbind can detach their listeners.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class SettingLockFragment_ViewBinding implements Unbinder {
  private SettingLockFragment target;

  private View view7f080026;

  private View view7f080028;

  @UiThread
  public SettingLockFragment_ViewBinding(final SettingLockFragment target, View source) {
    this.target = target;

    View view;
    target.mEtLockPosition = Utils.findRequiredViewAsType(source, R.id.et_lock_position, "field 'mEtLockPosition'", EditText.class);
    target.mEtPrincipalName = Utils.findRequiredViewAsType(source, R.id.et_principal_name, "field 'mEtPrincipalName'", EditText.class);
    target.mEtPrincipalPhone = Utils.findRequiredViewAsType(source, R.id.et_principal_phone, "field 'mEtPrincipalPhone'", EditText.class);
    target.mEtTime = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'mEtTime'", EditText.class);
    // The next button is looked up once and serves both as the mNextBtn field and as the click
    // source, so it is cast in a separate step.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'onViewClicked'");
    target.mNextBtn = Utils.castView(view, R.id.btn_next, "field 'mNextBtn'", ImageView.class);
    view7f080026 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSignalLayout = Utils.findRequiredViewAsType(source, R.id.ll_signal, "field 'mSignalLayout'", LinearLayout.class);
    target.mSignalSuggestLayout = Utils.findRequiredViewAsType(source, R.id.ll_normal, "field 'mSignalSuggestLayout'", LinearLayout.class);
    target.mOutOfRangeTv = Utils.findRequiredViewAsType(source, R.id.tv_out_of_range, "field 'mOutOfRangeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_quit, "method 'onQuitClicked'");
    view7f080028 = view;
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
    SettingLockFragment target = this.target;
    // A second unbind throws, because target is cleared first; after that, each bound view field
    // is nulled and both click listeners are removed, so the fragment keeps no references to these
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtLockPosition = null;
    target.mEtPrincipalName = null;
    target.mEtPrincipalPhone = null;
    target.mEtTime = null;
    target.mNextBtn = null;
    target.mSignalLayout = null;
    target.mSignalSuggestLayout = null;
    target.mOutOfRangeTv = null;

    view7f080026.setOnClickListener(null);
    view7f080026 = null;
    view7f080028.setOnClickListener(null);
    view7f080028 = null;
  }
}
