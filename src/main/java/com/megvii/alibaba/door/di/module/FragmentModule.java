package com.megvii.alibaba.door.di.module;

import android.app.Activity;
import android.app.Fragment;

import com.megvii.alibaba.door.di.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the activity that hosts the fragment a FragmentComponent is built for.
 */
@Module
public class FragmentModule {

    private final Fragment mFragment;

    public FragmentModule(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Provides
    @FragmentScope
    Activity provideActivity() {
        return mFragment.getActivity();
    }
}
