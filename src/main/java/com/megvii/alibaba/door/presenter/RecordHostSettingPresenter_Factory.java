/*
 * Dagger factory that builds RecordHostSettingPresenter from one preferences provider. create()
 * wraps the provider, and get() resolves it into a new presenter.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordHostSettingPresenter_Factory implements Factory<RecordHostSettingPresenter> {
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

  public RecordHostSettingPresenter_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
  }

  @Override
  public RecordHostSettingPresenter get() {
    // Resolves the provider on every call and returns a new presenter each time.
    return new RecordHostSettingPresenter(sharePreferenceHelperProvider.get());
  }

  public static Factory<RecordHostSettingPresenter> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
    return new RecordHostSettingPresenter_Factory(sharePreferenceHelperProvider);
  }
}
