/*
 * Dagger members injector for DownloadActivityDialog: it keeps a provider of
 * DownloadActivityPresenter and, on each injectMembers call, hands the provided presenter to
 * BaseDoorActivity_MembersInjector to set the inherited mPresenter field.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.DownloadActivityPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadActivityDialog_MembersInjector
        implements MembersInjector<DownloadActivityDialog> {
    private final Provider<DownloadActivityPresenter> mPresenterProvider;

    public DownloadActivityDialog_MembersInjector(
            Provider<DownloadActivityPresenter> mPresenterProvider) {
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<DownloadActivityDialog> create(
            Provider<DownloadActivityPresenter> mPresenterProvider) {
        return new DownloadActivityDialog_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(DownloadActivityDialog instance) {
        // get is called on every injection, so whether the presenter is shared or new depends on
        // the provider's scope.
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
    }
}
