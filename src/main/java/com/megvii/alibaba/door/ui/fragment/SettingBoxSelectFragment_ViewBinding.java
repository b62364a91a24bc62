/*
 * Looks up the views, stores the list in the fragment and hooks both buttons; unbind undoes all of
 * this, and the button fields are kept only so their listeners can be cleared.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

/**
 * ButterKnife binding. The box list is required, and both buttons go to onViewClicked.
 */
public class SettingBoxSelectFragment_ViewBinding implements Unbinder {
  private SettingBoxSelectFragment target;

  private View viewBtnNext;

  private View viewBtnLast;

  @UiThread
  public SettingBoxSelectFragment_ViewBinding(final SettingBoxSelectFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws IllegalStateException naming the field or method when the id
    // is absent, so a layout mismatch fails at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rc_box_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    viewBtnNext = view;
    // Debouncing drops clicks that arrive before this one is handled, so a fast double tap runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_last, "method 'onViewClicked'");
    viewBtnLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingBoxSelectFragment target = this.target;
    // Clearing target just below is what makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewBtnLast.setOnClickListener(null);
    viewBtnLast = null;
  }
}
