/*
 * Dagger factory that builds a new EngineerPresenter on each get call. It takes a CommandManager
 * from the provider at that moment, so the presenter gets whatever instance the provider's scope
 * yields.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.manager.CommandManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EngineerPresenter_Factory implements Factory<EngineerPresenter> {
    private final Provider<CommandManager> commandManagerProvider;

    public EngineerPresenter_Factory(Provider<CommandManager> commandManagerProvider) {
        this.commandManagerProvider = commandManagerProvider;
    }

    @Override
    public EngineerPresenter get() {
        return new EngineerPresenter(commandManagerProvider.get());
    }

    public static Factory<EngineerPresenter> create(Provider<CommandManager> commandManagerProvider) {
        return new EngineerPresenter_Factory(commandManagerProvider);
    }
}
