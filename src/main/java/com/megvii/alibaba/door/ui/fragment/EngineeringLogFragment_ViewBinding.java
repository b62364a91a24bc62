/*
 * Binds the engineering log fragment's view fields to views inside an inflated layout, and later
 * releases them. The constructor looks up each ID in source and stores the view straight into the
 * fragment's package-visible fields. Utils.findRequiredViewAsType throws if an ID is absent or the
 * view has the wrong type, and its message names the quoted field. unbind clears target before
 * anything else, so a second call throws IllegalStateException. It then nulls every bound field,
 * so fragment code that touches a view after unbind, such as setToken, would hit a null reference;
 * only the relay handler checks for that.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class EngineeringLogFragment_ViewBinding implements Unbinder {
  /**
   * This holds the fragment only between construction and unbind, and its null state doubles as
   * the already-unbound marker.
   */
  private EngineeringLogFragment target;

  @UiThread
  public EngineeringLogFragment_ViewBinding(EngineeringLogFragment target, View source) {
    this.target = target;

    target.mTvMyIp = Utils.findRequiredViewAsType(source, R.id.tv_my_ip, "field 'mTvMyIp'", TextView.class);
    target.mTvTokenInfo = Utils.findRequiredViewAsType(source, R.id.tv_my_token, "field 'mTvTokenInfo'", TextView.class);
    target.mTvVersionCode = Utils.findRequiredViewAsType(source, R.id.tv_version_code, "field 'mTvVersionCode'", TextView.class);
    target.mTvRomVersion = Utils.findRequiredViewAsType(source, R.id.tv_rom_version, "field 'mTvRomVersion'", TextView.class);
    target.mTvBuildTime = Utils.findRequiredViewAsType(source, R.id.tv_build_time, "field 'mTvBuildTime'", TextView.class);
    target.mTvRelayStatus = Utils.findRequiredViewAsType(source, R.id.tv_relay_status, "field 'mTvRelayStatus'", TextView.class);
    target.mTvDetStatus = Utils.findRequiredViewAsType(source, R.id.tv_det_status, "field 'mTvDetStatus'", TextView.class);
    target.mBtnOpenDoor = Utils.findRequiredViewAsType(source, R.id.btn_open_door, "field 'mBtnOpenDoor'", Button.class);
    target.mSwitchIcon = Utils.findRequiredViewAsType(source, R.id.switch_icon, "field 'mSwitchIcon'", SwitchCompat.class);
    target.mSwitchTrack = Utils.findRequiredViewAsType(source, R.id.switch_track, "field 'mSwitchTrack'", SwitchCompat.class);
    target.mTvMyMac = Utils.findRequiredViewAsType(source, R.id.tv_mac_log_fragment, "field 'mTvMyMac'", TextView.class);
    // The update button is cast to TextView, so the layout element may be a Button or any other
    // TextView subclass.
    target.mBtnUpdate = Utils.findRequiredViewAsType(source, R.id.btn_update_log_fragment, "field 'mBtnUpdate'", TextView.class);
    target.mTvOTARemind = Utils.findRequiredViewAsType(source, R.id.tv_ota_remind, "field 'mTvOTARemind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EngineeringLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so a repeated unbind fails at the check above
    // instead of nulling the fields twice.
    this.target = null;

    target.mTvMyIp = null;
    target.mTvTokenInfo = null;
    target.mTvVersionCode = null;
    target.mTvRomVersion = null;
    target.mTvBuildTime = null;
    target.mTvRelayStatus = null;
    target.mTvDetStatus = null;
    target.mBtnOpenDoor = null;
    target.mSwitchIcon = null;
    target.mSwitchTrack = null;
    target.mTvMyMac = null;
    target.mBtnUpdate = null;
    target.mTvOTARemind = null;
  }
}
