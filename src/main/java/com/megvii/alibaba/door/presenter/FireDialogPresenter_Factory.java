/*
 * Dagger factory that builds a new FireDialogPresenter on every get call, passing the
 * CommandManager from its single provider.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.manager.CommandManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FireDialogPresenter_Factory implements Factory<FireDialogPresenter> {
  private final Provider<CommandManager> commandManagerProvider;

  public FireDialogPresenter_Factory(Provider<CommandManager> commandManagerProvider) {
    this.commandManagerProvider = commandManagerProvider;
  }

  @Override
  public FireDialogPresenter get() {
    return new FireDialogPresenter(commandManagerProvider.get());
  }

  /**
   * Wraps the provider without resolving it; CommandManager is fetched only when get runs.
   */
  public static Factory<FireDialogPresenter> create(Provider<CommandManager> commandManagerProvider) {
    return new FireDialogPresenter_Factory(commandManagerProvider);
  }
}
