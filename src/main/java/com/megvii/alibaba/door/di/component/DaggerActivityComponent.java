/*
 * Implements ActivityComponent by building each screen's presenter from objects fetched out of the
 * parent AppComponent. A Builder must receive both an ActivityModule and an AppComponent before
 * build; initialize then stores the parent and caches the module's Activity provider. Each inject
 * call builds a fresh presenter through a private getter or a no-argument constructor and passes
 * it to BaseDoorActivity_MembersInjector.injectMPresenter. Every dependency fetched from the
 * parent is null-checked first. Presenters are never shared between inject calls; only the
 * Activity is cached per component.
 */
package com.megvii.alibaba.door.di.component;

import android.app.Activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.di.module.ActivityModule;
import com.megvii.alibaba.door.di.module.ActivityModule_ProvideActivityFactory;
import com.megvii.alibaba.door.presenter.DownloadActivityPresenter;
import com.megvii.alibaba.door.presenter.EngineerPresenter;
import com.megvii.alibaba.door.presenter.FireDialogPresenter;
import com.megvii.alibaba.door.presenter.InitPresenter;
import com.megvii.alibaba.door.presenter.InitPresenter_Factory;
import com.megvii.alibaba.door.presenter.PwdChangePwsPresenter;
import com.megvii.alibaba.door.presenter.RecognizePresenter;
import com.megvii.alibaba.door.presenter.RecognizePresenter_Factory;
import com.megvii.alibaba.door.presenter.RecordHostSettingPresenter;
import com.megvii.alibaba.door.ui.activity.DownloadActivityDialog;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.ui.activity.EngineerChangePwdActivity;
import com.megvii.alibaba.door.ui.activity.FireDialogActivity;
import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.RecordHostSettingActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * Parent component. Every presenter dependency comes from it at inject time, so its accessors
     * decide whether those objects are shared.
     */
    private AppComponent appComponent;
    /**
     * Wrapped in DoubleCheck, so the Activity from ActivityModule is produced on the first get and
     * the same instance is returned afterwards.
     */
    private Provider<Activity> provideActivityProvider;

    private DaggerActivityComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fetches five dependencies from the parent in the order
     * InitPresenter_Factory.newInitPresenter declares them. If any parent accessor returns null,
     * checkNotNull throws a NullPointerException with the message shown instead of passing null
     * into the presenter.
     */
    private InitPresenter getInitPresenter() {
        return InitPresenter_Factory.newInitPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxRetrofitHelper(), "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * Same pattern as getInitPresenter, but with seven arguments, including commandManager and
     * faceDataManager. The argument order must match the factory's parameter list, which differs
     * from InitPresenter's: here boxDataManager comes before accountDataManager.
     */
    private RecognizePresenter getRecognizePresenter() {
        return RecognizePresenter_Factory.newRecognizePresenter(
                Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.commandManager(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.faceDataManager(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(appComponent.boxRetrofitHelper(), "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * EngineerPresenter and FireDialogPresenter are constructed directly, and each needs only the
     * parent's CommandManager.
     */
    private EngineerPresenter getEngineerPresenter() {
        return new EngineerPresenter(Preconditions.checkNotNull(appComponent.commandManager(), "Cannot return null from a non-@Nullable component method"));
    }

    private FireDialogPresenter getFireDialogPresenter() {
        return new FireDialogPresenter(Preconditions.checkNotNull(appComponent.commandManager(), "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * Needs only the shared-preferences helper from the parent.
     */
    private RecordHostSettingPresenter getRecordHostSettingPresenter() {
        return new RecordHostSettingPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(),
                "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * Runs once, from the constructor. Builder.build has already rejected a missing module or
     * parent, so builder.activityModule is non-null when the factory is created.
     */
    private void initialize(final Builder builder) {
        this.provideActivityProvider =
                DoubleCheck.provider(ActivityModule_ProvideActivityFactory.create(builder.activityModule));
        this.appComponent = builder.appComponent;
    }

    @Override
    public Activity getActivity() {
        return provideActivityProvider.get();
    }

    /**
     * Each public inject delegates to a private helper that returns the instance; the return value
     * is discarded here.
     */
    @Override
    public void inject(InitActivity activity) {
        injectInitActivity(activity);
    }

    @Override
    public void inject(RecognizeActivity recognizeActivity) {
        injectRecognizeActivity(recognizeActivity);
    }

    @Override
    public void inject(EngineerActivity engineerActivity) {
        injectEngineerActivity(engineerActivity);
    }

    @Override
    public void inject(DownloadActivityDialog dialog) {
        injectDownloadActivityDialog(dialog);
    }

    @Override
    public void inject(FireDialogActivity fireDialogActivity) {
        injectFireDialogActivity(fireDialogActivity);
    }

    @Override
    public void inject(EngineerChangePwdActivity changePwdActivity) {
        injectEngineerChangePwdActivity(changePwdActivity);
    }

    @Override
    public void inject(RecordHostSettingActivity recordHostSettingActivity) {
        injectRecordHostSettingActivity(recordHostSettingActivity);
    }

    /**
     * A new InitPresenter is built on every call, so two inject calls never hand over the same
     * presenter object.
     */
    private InitActivity injectInitActivity(InitActivity instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, getInitPresenter());
        return instance;
    }

    private RecognizeActivity injectRecognizeActivity(RecognizeActivity instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, getRecognizePresenter());
        return instance;
    }

    private EngineerActivity injectEngineerActivity(EngineerActivity instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, getEngineerPresenter());
        return instance;
    }

    /**
     * DownloadActivityPresenter is built with its no-argument constructor, so this screen takes
     * nothing from the parent component.
     */
    private DownloadActivityDialog injectDownloadActivityDialog(DownloadActivityDialog instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, new DownloadActivityPresenter());
        return instance;
    }

    private FireDialogActivity injectFireDialogActivity(FireDialogActivity instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, getFireDialogPresenter());
        return instance;
    }

    private EngineerChangePwdActivity injectEngineerChangePwdActivity(EngineerChangePwdActivity instance) {
        // Like the download dialog, EngineerChangePwdActivity gets a presenter built with no
        // dependencies.
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, new PwdChangePwsPresenter());
        return instance;
    }

    private RecordHostSettingActivity injectRecordHostSettingActivity(RecordHostSettingActivity instance) {
        BaseDoorActivity_MembersInjector.injectMPresenter(instance, getRecordHostSettingPresenter());
        return instance;
    }

    /**
     * Collects the two required inputs. The private constructor forces callers to start from
     * DaggerActivityComponent.builder().
     */
    public static final class Builder {
        private ActivityModule activityModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Throws IllegalStateException naming the unset type when either setter was skipped.
         * ActivityModule is checked first, so if both are missing the message names
         * ActivityModule.
         */
        public ActivityComponent build() {
            if (activityModule == null) {
                throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }

        /**
         * Passing null throws NullPointerException at once rather than at build. Calling a setter
         * twice keeps the last value.
         */
        public Builder activityModule(ActivityModule activityModule) {
            this.activityModule = Preconditions.checkNotNull(activityModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
