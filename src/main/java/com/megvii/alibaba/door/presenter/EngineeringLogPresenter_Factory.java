/*
 * Dagger factory for EngineeringLogPresenter, holding providers for preferences and
 * CommandManager. get resolves both providers and builds a new presenter on each call. create
 * wraps the providers, and newEngineeringLogPresenter builds a presenter from ready instances.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.CommandManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EngineeringLogPresenter_Factory implements Factory<EngineeringLogPresenter> {
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

  private final Provider<CommandManager> commandManagerProvider;

  public EngineeringLogPresenter_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<CommandManager> commandManagerProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.commandManagerProvider = commandManagerProvider;
  }

  @Override
  public EngineeringLogPresenter get() {
    return new EngineeringLogPresenter(
        sharePreferenceHelperProvider.get(), commandManagerProvider.get());
  }

  public static Factory<EngineeringLogPresenter> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<CommandManager> commandManagerProvider) {
    return new EngineeringLogPresenter_Factory(sharePreferenceHelperProvider, commandManagerProvider);
  }

  /**
   * Bypasses the providers and calls the package-private constructor directly, which works because
   * the factory is in the same package.
   */
  public static EngineeringLogPresenter newEngineeringLogPresenter(
      SharePreferenceHelper sharePreferenceHelper, CommandManager commandManager) {
    return new EngineeringLogPresenter(sharePreferenceHelper, commandManager);
  }
}
