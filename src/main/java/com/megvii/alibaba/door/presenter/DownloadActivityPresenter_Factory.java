/*
 * Dagger factory for DownloadActivityPresenter: create returns one shared instance, because the
 * presenter has no dependencies, and each get builds a new presenter.
 */
package com.megvii.alibaba.door.presenter;

import dagger.internal.Factory;

public final class DownloadActivityPresenter_Factory implements Factory<DownloadActivityPresenter> {
    private static final DownloadActivityPresenter_Factory INSTANCE = new DownloadActivityPresenter_Factory();

    @Override
    public DownloadActivityPresenter get() {
        return new DownloadActivityPresenter();
    }

    public static Factory<DownloadActivityPresenter> create() {
        return INSTANCE;
    }
}
