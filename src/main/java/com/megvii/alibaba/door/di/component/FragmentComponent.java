/*
 * Declares the Dagger component in FragmentScope that depends on AppComponent and uses
 * FragmentModule. It exposes the Activity and one inject method for each supported fragment type,
 * and DaggerFragmentComponent implements it.
 */
package com.megvii.alibaba.door.di.component;

import android.app.Activity;

import com.megvii.alibaba.door.di.module.FragmentModule;
import com.megvii.alibaba.door.di.scope.FragmentScope;
import com.megvii.alibaba.door.ui.fragment.EngineeringAccountFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;
import com.megvii.alibaba.door.ui.fragment.SettingBoxSelectFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;

import dagger.Component;

@FragmentScope
@Component(
        dependencies = AppComponent.class,
        modules = {
                FragmentModule.class
        }
)
public interface FragmentComponent {

    // FragmentModule supplies this value, and the implementation caches it for the component's
    // lifetime.
    Activity getActivity();

    // Any new fragment type added here needs a matching overload, helper and presenter getter in
    // DaggerFragmentComponent.
    void inject(SettingLoginKoalaFragment fragment);

    void inject(SettingBoxSelectFragment fragment);

    void inject(SettingLockFragment fragment);

    void inject(EngineeringAccountFragment engineeringAccountFragment);

    void inject(EngineeringDoorInfoFragment engineeringDoorInfoFragment);

    void inject(EngineeringLogFragment engineeringLogFragment);
}
