/*
 * Binds the door-info fragment's input fields, hint labels, switches and drop-down views from an
 * inflated layout into the fragment, and connects the next button to the fragment's onViewClicked.
 * The constructor runs on the UI thread, resolves each id from source and casts the view to the
 * expected type. It fails at once if an id or a type does not match. Only btn_next gets a
 * listener, and nextView keeps that view so unbind can remove it. unbind nulls every field the
 * constructor set and may be called only once per binding.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class EngineeringDoorInfoFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is the marker that makes a repeated unbind throw.
   */
  private EngineeringDoorInfoFragment target;

  /**
   * Kept only so unbind can detach the click listener from btn_next.
   */
  private View nextView;

  @UiThread
  public EngineeringDoorInfoFragment_ViewBinding(final EngineeringDoorInfoFragment target,
                                                 View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes findRequiredViewAsType throw with the quoted
    // field name in its message. Layout edits that rename these ids therefore show up as soon as
    // the fragment binds.
    target.mEtLockPosition = Utils.findRequiredViewAsType(source, R.id.et_lock_position,
      "field 'mEtLockPosition'", EditText.class);
    target.mEtPrincipalName = Utils.findRequiredViewAsType(source, R.id.et_principal_name,
      "field 'mEtPrincipalName'", EditText.class);
    target.mEtPrincipalPhone = Utils.findRequiredViewAsType(source, R.id.et_principal_phone,
      "field 'mEtPrincipalPhone'", EditText.class);
    target.mEtTime = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'mEtTime'",
      EditText.class);
    target.mEtLedThreshold = Utils.findRequiredViewAsType(source, R.id.et_led_threshold,
      "field 'mEtLedThreshold'", EditText.class);
    target.mEtStandbyTime = Utils.findRequiredViewAsType(source, R.id.et_standby_time,
      "field 'mEtStandbyTime'", EditText.class);
    target.mEtRetryRecognizeTime =
      Utils.findRequiredViewAsType(source, R.id.et_retry_recognize_time,
        "field 'mEtRetryRecognizeTime'", EditText.class);
    target.mEtISPParams = Utils.findRequiredViewAsType(source, R.id.et_isp_params_threshold,
      "field 'mEtISPParams'", EditText.class);
    target.mTvStandbyTimeHint = Utils.findRequiredViewAsType(source,
      R.id.tv_standby_time_explain, "field 'mTvStandbyTimeHint'", TextView.class);
    target.mTvRetryRecognizeTimeHint = Utils.findRequiredViewAsType(source,
      R.id.tv_retry_recognize_time_explain, "field 'mTvRetryRecognizeTimeHint'", TextView.class);
    target.mTvISPParamsHint = Utils.findRequiredViewAsType(source, R.id.tv_isp_params_explain,
      "field 'mTvISPParamsHint'", TextView.class);
    target.mSCStandbyEnable = Utils.findRequiredViewAsType(source, R.id.switch_standby_enable,
      "field 'mSCStandbyEnable'", SwitchCompat.class);
    target.mSwitchIcon = Utils.findRequiredViewAsType(source, R.id.switch_icon, "field 'mSwitchIcon'",
      SwitchCompat.class);
    // This id is bound as a TextView, not a Spinner, so the target field must accept a TextView.
    target.mSpinnerOpenDoorTone = Utils.findRequiredViewAsType(source,
      R.id.spinner_open_door_tone_info_fragment, "field 'mSpinnerOpenDoorTone'", TextView.class);
    // iv_triangle and iv_triangle_wiegand are separate ids bound to separate fields, so both must
    // exist in the layout.
    target.mIvDownMenu = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'mIvDownMenu'",
      ImageView.class);
    // btn_next is looked up once and used both for the mBtnNext field and for the listener, so
    // both point to the same Button.
    View view = Utils.findRequiredView(source, R.id.btn_next,
      "field 'mBtnNext' and method 'onViewClicked'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextView = view;
    // The debouncing listener collapses rapid repeat taps into one onViewClicked call; the handler
    // takes no view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvRemindPadPos = Utils.findRequiredViewAsType(source, R.id.tv_remind_pad_pos,
      "field 'mTvRemindPadPos'", TextView.class);
    target.mTvRemindName = Utils.findRequiredViewAsType(source, R.id.tv_remind_person_name,
      "field 'mTvRemindName'", TextView.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_remind_person_phone,
      "field 'mTvPhone'", TextView.class);
    target.mTvSignalTimeSuggest = Utils.findRequiredViewAsType(source,
      R.id.tv_signal_time_suggest, "field 'mTvSignalTimeSuggest'", TextView.class);
    target.mTvSignalTimeError = Utils.findRequiredViewAsType(source, R.id.tv_signal_time_error,
      "field 'mTvSignalTimeError'", TextView.class);
    target.mLedExplain = Utils.findRequiredViewAsType(source, R.id.tv_led_explain,
      "field 'mLedExplain'", TextView.class);
    target.mSCFireEnable = Utils.findRequiredViewAsType(source, R.id.switch_fire_enable,
      "field 'mSCFireEnable'", SwitchCompat.class);
    target.mTvFireSignalTimeExplain = Utils.findRequiredViewAsType(source,
      R.id.tv_fire_time_explain, "field 'mTvFireSignalTimeExplain'", TextView.class);
    target.mEtFireSignalTime = Utils.findRequiredViewAsType(source, R.id.et_fire_time,
      "field 'mEtFireSignalTime'", EditText.class);
    target.mTvFireSuggestTime = Utils.findRequiredViewAsType(source,
      R.id.tv_fire_signal_time_suggest, "field 'mTvFireSuggestTime'", TextView.class);
    target.mSpinnerOpenDoorMethod = Utils.findRequiredViewAsType(source,
      R.id.spinner_wiegand_info_fragment, "field 'mSpinnerOpenDoorMethod'", TextView.class);
    target.mIvOpenMethodDownMenu = Utils.findRequiredViewAsType(source,
      R.id.iv_triangle_wiegand, "field 'mIvOpenMethodDownMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so this call can clear the
    // fragment's fields while any second call throws.
    EngineeringDoorInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list mirrors the constructor field for field; a binding added there but not nulled here
    // leaves the fragment holding a view after unbinding.
    target.mEtLockPosition = null;
    target.mEtPrincipalName = null;
    target.mEtPrincipalPhone = null;
    target.mEtTime = null;
    target.mEtLedThreshold = null;
    target.mEtStandbyTime = null;
    target.mEtRetryRecognizeTime = null;
    target.mEtISPParams = null;
    target.mTvStandbyTimeHint = null;
    target.mTvRetryRecognizeTimeHint = null;
    target.mTvISPParamsHint = null;
    target.mSCStandbyEnable = null;
    target.mSwitchIcon = null;
    target.mSpinnerOpenDoorTone = null;
    target.mIvDownMenu = null;
    target.mBtnNext = null;
    target.mTvRemindPadPos = null;
    target.mTvRemindName = null;
    target.mTvPhone = null;
    target.mTvSignalTimeSuggest = null;
    target.mTvSignalTimeError = null;
    target.mLedExplain = null;
    target.mSCFireEnable = null;
    target.mTvFireSignalTimeExplain = null;
    target.mEtFireSignalTime = null;
    target.mTvFireSuggestTime = null;
    target.mSpinnerOpenDoorMethod = null;
    target.mIvOpenMethodDownMenu = null;

    // Detaching the listener drops the reference to the fragment that the button holds through the
    // anonymous listener.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
