/*
 * Binds the face-parameter fragment's threshold inputs, hint labels, liveness switch and layouts
 * from an inflated view into the fragment, and wires the next and reset buttons to its handlers.
 * The constructor is called on the UI thread with the root view. It looks up each id, casts the
 * view to the declared type and throws at once if a view is missing or of the wrong type. Both
 * buttons get debounced listeners that pass the clicked view on, and nextView and resetView keep
 * those buttons so unbind can detach the listeners. unbind clears every bound field and can
 * succeed only once per binding.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class EngineeringFaceArgueFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here means the bindings were already released.
   */
  private EngineeringFaceArgueFragment target;

  /**
   * Saved only so unbind can remove the listener from btn_next.
   */
  private View nextView;

  /**
   * Saved only so unbind can remove the listener from btn_reset, which has no field in the
   * fragment.
   */
  private View resetView;

  @UiThread
  public EngineeringFaceArgueFragment_ViewBinding(final EngineeringFaceArgueFragment target,
                                                  View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name if source lacks the id or the view
    // is not of the given class, so every id listed here must be present in the inflated layout.
    target.mEtSize = Utils.findRequiredViewAsType(source, R.id.et_size, "field 'mEtSize'",
      EditText.class);
    target.mEtYaw = Utils.findRequiredViewAsType(source, R.id.et_yaw, "field 'mEtYaw'",
      EditText.class);
    target.mEtPitch = Utils.findRequiredViewAsType(source, R.id.et_pitch, "field 'mEtPitch'",
      EditText.class);
    target.mEtRoll = Utils.findRequiredViewAsType(source, R.id.et_roll, "field 'mEtRoll'",
      EditText.class);
    target.mEtBlurriness = Utils.findRequiredViewAsType(source, R.id.et_blurriness,
      "field 'mEtBlurriness'", EditText.class);
    target.mEtStd = Utils.findRequiredViewAsType(source, R.id.et_std, "field 'mEtStd'",
      EditText.class);
    target.mEtMaxBrightness = Utils.findRequiredViewAsType(source, R.id.et_max_brightness,
      "field 'mEtMaxBrightness'", EditText.class);
    target.mEtMinBrightness = Utils.findRequiredViewAsType(source, R.id.et_min_brightness,
      "field 'mEtMinBrightness'", EditText.class);
    target.mEtLiveThreshold = Utils.findRequiredViewAsType(source, R.id.et_live_threshold,
      "field 'mEtLiveThreshold'", EditText.class);
    target.mETSearchThreshold = Utils.findRequiredViewAsType(source, R.id.et_search_threshold,
      "field 'mETSearchThreshold'", EditText.class);
    target.mSwitchLivenessEnable = Utils.findRequiredViewAsType(source,
      R.id.switch_liveness_enable, "field 'mSwitchLivenessEnable'", SwitchCompat.class);
    target.mLayoutLivenessThreshold = Utils.findRequiredViewAsType(source,
      R.id.ll_live_threshold, "field 'mLayoutLivenessThreshold'", LinearLayout.class);
    // btn_next is fetched once as a View, cast for mSaveBtn and reused for the listener, so the
    // field and the click target are the same Button.
    View view = Utils.findRequiredView(source, R.id.btn_next,
      "field 'mSaveBtn' and method 'onViewClicked'");
    target.mSaveBtn = Utils.castView(view, R.id.btn_next, "field 'mSaveBtn'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so onViewClicked in this fragment must accept a View
        // parameter.
        target.onViewClicked(p0);
      }
    });
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.rl_search_threshold,
      "field 'mSearchLayout'", RelativeLayout.class);
    target.mTvFaceMinHint = Utils.findRequiredViewAsType(source, R.id.tv_face_min_hint,
      "field 'mTvFaceMinHint'", TextView.class);
    target.mTvYawHint = Utils.findRequiredViewAsType(source, R.id.tv_yaw_hint,
      "field 'mTvYawHint'", TextView.class);
    target.mTvPitchHint = Utils.findRequiredViewAsType(source, R.id.tv_pitch_hint,
      "field 'mTvPitchHint'", TextView.class);
    target.mTvRollHint = Utils.findRequiredViewAsType(source, R.id.tv_roll_hint,
      "field 'mTvRollHint'", TextView.class);
    target.mTvMaxBrightHint = Utils.findRequiredViewAsType(source,
      R.id.tv_max_brightness_hint, "field 'mTvMaxBrightHint'", TextView.class);
    target.mTvMinBrightHint = Utils.findRequiredViewAsType(source,
      R.id.tv_min_brightness_hint, "field 'mTvMinBrightHint'", TextView.class);
    target.mStdHint = Utils.findRequiredViewAsType(source, R.id.tv_std_hint, "field 'mStdHint'",
      TextView.class);
    target.mBlurHint = Utils.findRequiredViewAsType(source, R.id.tv_blurriness_hint,
      "field 'mBlurHint'", TextView.class);
    target.mTvLiveHint = Utils.findRequiredViewAsType(source, R.id.tv_liveness_hint,
      "field 'mTvLiveHint'", TextView.class);
    target.mTvSearchHint = Utils.findRequiredViewAsType(source, R.id.tv_search_threshold_hint,
      "field 'mTvSearchHint'", TextView.class);
    // Bound as a TextView, so the target field must accept that type.
    target.mNonLivingTone = Utils.findRequiredViewAsType(source,
      R.id.spinner_nonliving_tone_info_fragment, "field 'mNonLivingTone'", TextView.class);
    target.mIvDownMenu = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'mIvDownMenu'",
      ImageView.class);
    target.mRLNonlivingLayout =
      Utils.findRequiredViewAsType(source, R.id.rl_layout_nonliving, "field 'mRLNonlivingLayout'", RelativeLayout.class);
    target.mTvNonLivingMethod =
      Utils.findRequiredViewAsType(source, R.id.spinner_nonliving_tone_info_fragment_method, "field 'mTvNonLivingMethod'", TextView.class);
    target.mIvDownMethodMenu =
      Utils.findRequiredViewAsType(source, R.id.iv_triangle_method, "field 'mIvDownMethodMenu'", ImageView.class);
    target.mRLNonlivingMethodLayout =
      Utils.findRequiredViewAsType(source, R.id.rl_layout_nonliving_method, "field 'mRLNonlivingMethodLayout'", RelativeLayout.class);
    // btn_reset is bound only as a click target and has no fragment field.
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onResetClicked'");
    resetView = view;
    // Debouncing collapses quick repeated taps, so a double tap calls onResetClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is moved to a local and the field nulled first, so a repeated unbind throws
    // instead of clearing the fields again.
    EngineeringFaceArgueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here so the fragment keeps no views once
    // unbound; each new binding needs a matching line.
    target.mEtSize = null;
    target.mEtYaw = null;
    target.mEtPitch = null;
    target.mEtRoll = null;
    target.mEtBlurriness = null;
    target.mEtStd = null;
    target.mEtMaxBrightness = null;
    target.mEtMinBrightness = null;
    target.mEtLiveThreshold = null;
    target.mETSearchThreshold = null;
    target.mSwitchLivenessEnable = null;
    target.mLayoutLivenessThreshold = null;
    target.mSaveBtn = null;
    target.mSearchLayout = null;
    target.mTvFaceMinHint = null;
    target.mTvYawHint = null;
    target.mTvPitchHint = null;
    target.mTvRollHint = null;
    target.mTvMaxBrightHint = null;
    target.mTvMinBrightHint = null;
    target.mStdHint = null;
    target.mBlurHint = null;
    target.mTvLiveHint = null;
    target.mTvSearchHint = null;
    target.mNonLivingTone = null;
    target.mIvDownMenu = null;
    target.mRLNonlivingLayout = null;
    target.mTvNonLivingMethod = null;
    target.mIvDownMethodMenu = null;
    target.mRLNonlivingMethodLayout = null;

    // Both listeners are removed so neither button keeps the fragment reachable through its
    // anonymous listener.
    nextView.setOnClickListener(null);
    nextView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
