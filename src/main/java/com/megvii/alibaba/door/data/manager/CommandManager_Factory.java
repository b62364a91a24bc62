/*
 * A Dagger factory for CommandManager. It keeps a provider for the context, the AccountDataManager
 * and the two Retrofit helpers. Each get() call resolves all four providers and passes their
 * values to a new CommandManager.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;

import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommandManager_Factory
    implements Factory<CommandManager> {
  /**
   * The providers are stored rather than resolved, so each dependency is obtained only when get()
   * runs.
   */
  private final Provider<Context> contextProvider;
  private final Provider<AccountDataManager> accountDataManagerProvider;
  private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;
  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;

  public CommandManager_Factory(
      Provider<Context> contextProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider) {
    this.contextProvider = contextProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
  }

  @Override
  public CommandManager get() {
    // The argument order must follow the CommandManager constructor: context, account manager, Box
    // helper, then Koala helper.
    return new CommandManager(
        contextProvider.get(),
        accountDataManagerProvider.get(),
        boxRetrofitHelperProvider.get(),
        koalaRetrofitHelperProvider.get());
  }

  /**
   * This only captures the providers in a new factory; nothing is constructed until get() is
   * called.
   */
  public static Factory<CommandManager> create(
      Provider<Context> contextProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider) {
    return new CommandManager_Factory(
        contextProvider,
        accountDataManagerProvider,
        boxRetrofitHelperProvider,
        koalaRetrofitHelperProvider);
  }
}
