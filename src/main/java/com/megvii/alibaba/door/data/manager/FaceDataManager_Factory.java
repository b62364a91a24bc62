/*
 * A Dagger factory for FaceDataManager. It stores providers for the Box Retrofit helper, the
 * account manager, the command manager and the box manager. Each get() call resolves all four and
 * constructs a new FaceDataManager from them.
 */
package com.megvii.alibaba.door.data.manager;

import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaceDataManager_Factory
    implements Factory<FaceDataManager> {
  /**
   * The providers are held unresolved until get() runs, so building the factory creates none of
   * the dependencies.
   */
  private final Provider<BoxRetrofitHelper> retrofitHelperProvider;
  private final Provider<AccountDataManager> accountDataManagerProvider;
  private final Provider<CommandManager> commandManagerProvider;
  private final Provider<BoxDataManager> boxDataManagerProvider;

  public FaceDataManager_Factory(
      Provider<BoxRetrofitHelper> retrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<CommandManager> commandManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    this.retrofitHelperProvider = retrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.commandManagerProvider = commandManagerProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
  }

  @Override
  public FaceDataManager get() {
    // The arguments follow FaceDataManager's constructor order: Retrofit helper, account manager,
    // command manager, then box manager.
    return new FaceDataManager(
        retrofitHelperProvider.get(),
        accountDataManagerProvider.get(),
        commandManagerProvider.get(),
        boxDataManagerProvider.get());
  }

  /**
   * This only wraps the given providers in a new factory instance.
   */
  public static Factory<FaceDataManager> create(
      Provider<BoxRetrofitHelper> retrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<CommandManager> commandManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    return new FaceDataManager_Factory(
        retrofitHelperProvider,
        accountDataManagerProvider,
        commandManagerProvider,
        boxDataManagerProvider);
  }
}
