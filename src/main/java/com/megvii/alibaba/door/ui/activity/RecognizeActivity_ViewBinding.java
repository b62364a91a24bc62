/*
 * Connects RecognizeActivity to its layout. The constructor looks up each view by resource id
 * under a root view, casts it to the expected widget type and stores it in an activity field. It
 * also attaches debounced click listeners that call the activity's handler methods. Views that
 * carry a listener are kept in this object's own fields so that unbind can detach them later.
 * unbind may run only once, after construction; it nulls every activity field, removes every
 * listener and releases the activity reference.
 */
package com.megvii.alibaba.door.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.data.camera.CameraTextureView;
import com.megvii.alibaba.door.ui.view.CardView2;
import com.megvii.alibaba.door.ui.view.FaceView;

public class RecognizeActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It is set in the constructor and nulled by unbind, and a null value
     * marks the binding as already cleared.
     */
    private RecognizeActivity target;

    /**
     * Clickable views, kept only so unbind can remove their listeners. btn_back has no activity
     * field, so backView is the only reference to that view held here.
     */
    private View previewView;
    private View passwordView;
    private View pwdOpenDoorView;
    private View resetCancelView;
    private View resetSureView;
    private View backView;

    @UiThread
    public RecognizeActivity_ViewBinding(RecognizeActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's whole
        // window hierarchy can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecognizeActivity_ViewBinding(RecognizeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, quoting the description string, when the
        // id is not in the layout. A missing view therefore fails here at bind time rather than
        // later as a null field.
        view = Utils.findRequiredView(source, R.id.ct_preview, "field 'mPreview' and method 'onViewClicked'");
        // castView throws if the found view is not a CameraTextureView, so a layout with the wrong
        // widget type also fails at bind time.
        target.mPreview = Utils.castView(view, R.id.ct_preview, "field 'mPreview'", CameraTextureView.class);
        previewView = view;
        // DebouncingOnClickListener ignores a click that comes before the previous click's
        // re-enable has run on the main thread, so a fast double tap calls the handler once. The
        // anonymous listener captures the constructor's target parameter, not the field, so it
        // keeps reaching the activity until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view because btn_back uses the same onViewClicked handler;
                // the activity has to tell the two apart by the view it receives.
                target.onViewClicked(p0);
            }
        });
        // findRequiredViewAsType does the lookup and the cast in one step. It is used for views
        // that have no click handler.
        target.mInfraredPreview = Utils.findRequiredViewAsType(source, R.id.ct_preview_infrared, "field 'mInfraredPreview'", CameraTextureView.class);
        target.mLayoutIcon = Utils.findRequiredViewAsType(source, R.id.layout_icon, "field 'mLayoutIcon'", LinearLayout.class);
        target.mTvLockPosition = Utils.findRequiredViewAsType(source, R.id.tv_lock_position, "field 'mTvLockPosition'", TextView.class);
        target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
        target.mLoutStatus = Utils.findRequiredViewAsType(source, R.id.lout_status, "field 'mLoutStatus'", LinearLayout.class);
        target.mTvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'mTvPrompt'", TextView.class);
        target.mTvRecognizeTime = Utils.findRequiredViewAsType(source, R.id.tv_recognize_time, "field 'mTvRecognizeTime'", TextView.class);
        target.mTvModeVersion = Utils.findRequiredViewAsType(source, R.id.tv_mode_version, "field 'mTvModeVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_password, "field 'mIvPassword' and method 'onPasswordViewClicked'");
        target.mIvPassword = Utils.castView(view, R.id.iv_password, "field 'mIvPassword'", ImageView.class);
        passwordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onPasswordViewClicked takes no argument, so the clicked view is dropped.
                target.onPasswordViewClicked();
            }
        });
        target.mLoutPasswordBack = Utils.findRequiredViewAsType(source, R.id.lout_password_back, "field 'mLoutPasswordBack'", LinearLayout.class);
        target.mLoutPasswordContainer = Utils.findRequiredViewAsType(source, R.id.lout_password_container, "field 'mLoutPasswordContainer'", LinearLayout.class);
        target.mCardView = Utils.findRequiredViewAsType(source, R.id.v_card_recognize_activity, "field 'mCardView'", CardView2.class);
        target.mFaceView = Utils.findRequiredViewAsType(source, R.id.v_face_recognize_activity, "field 'mFaceView'", FaceView.class);
        target.mTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time_recognize_activity, "field 'mTimeView'", TextView.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.rl_title_recognize_activity, "field 'mTitleLayout'", RelativeLayout.class);
        target.mStandByRL = Utils.findRequiredViewAsType(source, R.id.rl_standby, "field 'mStandByRL'", RelativeLayout.class);
        target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocationTv'", TextView.class);
        target.mNetWorkStatusIv = Utils.findRequiredViewAsType(source, R.id.iv_network_status, "field 'mNetWorkStatusIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_password_open_door, "field 'mIvPwdOpenDoor' and method 'onPwdOpenDoorViewClicked'");
        target.mIvPwdOpenDoor = Utils.castView(view, R.id.iv_password_open_door, "field 'mIvPwdOpenDoor'", ImageView.class);
        pwdOpenDoorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPwdOpenDoorViewClicked();
            }
        });
        target.mTvClickToRecognize = Utils.findRequiredViewAsType(source, R.id.tv_click_to_recognize, "field 'mTvClickToRecognize'", TextView.class);
        target.mTvModeVersionNotMatch = Utils.findRequiredViewAsType(source, R.id.tv_mode_version_not_match, "field 'mTvModeVersionNotMatch'", TextView.class);
        target.mRLResetFactory = Utils.findRequiredViewAsType(source, R.id.rl_reset_layout, "field 'mRLResetFactory'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_reset_cancel, "field 'mTVResetFactoryCancel' and method 'resetCancelBtnClick'");
        target.mTVResetFactoryCancel = Utils.castView(view, R.id.tv_reset_cancel, "field 'mTVResetFactoryCancel'", TextView.class);
        resetCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetCancelBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reset_sure, "field 'mTVResetFactorySure' and method 'resetSureBtnClick'");
        target.mTVResetFactorySure = Utils.castView(view, R.id.tv_reset_sure, "field 'mTVResetFactorySure'", TextView.class);
        resetSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetSureBtnClick();
            }
        });
        target.mTvResetFactoryText = Utils.findRequiredViewAsType(source, R.id.tv_reset_factory, "field 'mTvResetFactoryText'", TextView.class);
        target.tv_DEBUG = Utils.findRequiredViewAsType(source, R.id.tv_DEBUG, "field 'tv_DEBUG'", TextView.class);
        // btn_back is looked up only for its listener; no activity field receives it.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RecognizeActivity target = this.target;
        // A second unbind call throws here, because the first call already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls every view the constructor assigned, so the activity holds no views once unbound.
        target.mPreview = null;
        target.mInfraredPreview = null;
        target.mLayoutIcon = null;
        target.mTvLockPosition = null;
        target.mTvStatus = null;
        target.mLoutStatus = null;
        target.mTvPrompt = null;
        target.mTvRecognizeTime = null;
        target.mTvModeVersion = null;
        target.mIvPassword = null;
        target.mLoutPasswordBack = null;
        target.mLoutPasswordContainer = null;
        target.mCardView = null;
        target.mFaceView = null;
        target.mTimeView = null;
        target.mTitleLayout = null;
        target.mStandByRL = null;
        target.mLocationTv = null;
        target.mNetWorkStatusIv = null;
        target.mIvPwdOpenDoor = null;
        target.mTvClickToRecognize = null;
        target.mTvModeVersionNotMatch = null;
        target.mRLResetFactory = null;
        target.mTVResetFactoryCancel = null;
        target.mTVResetFactorySure = null;
        target.mTvResetFactoryText = null;
        target.tv_DEBUG = null;

        // Removes the listeners as well as the references. Each anonymous listener captured the
        // activity, and the view would otherwise keep the activity reachable.
        previewView.setOnClickListener(null);
        previewView = null;
        passwordView.setOnClickListener(null);
        passwordView = null;
        pwdOpenDoorView.setOnClickListener(null);
        pwdOpenDoorView = null;
        resetCancelView.setOnClickListener(null);
        resetCancelView = null;
        resetSureView.setOnClickListener(null);
        resetSureView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
