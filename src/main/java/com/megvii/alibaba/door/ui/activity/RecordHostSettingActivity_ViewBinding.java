/*
 * Binds RecordHostSettingActivity to its layout. The constructor finds the host field, the picture
 * checkbox and the two buttons by id under a root view and stores them in the activity. It
 * attaches debounced listeners that call the confirm and cancel handlers. unbind, allowed once,
 * clears the activity's fields, removes both listeners and drops the activity reference.
 */
package com.megvii.alibaba.door.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.megvii.alibaba.R;

public class RecordHostSettingActivity_ViewBinding implements Unbinder {
    private RecordHostSettingActivity target;

    private View sureView;
    private View cancelView;

    @UiThread
    public RecordHostSettingActivity_ViewBinding(RecordHostSettingActivity target) {
        // Using the decor view as the root lets the lookup cover the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordHostSettingActivity_ViewBinding(RecordHostSettingActivity target, View source) {
        this.target = target;

        View view;
        target.mETHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mETHost'", EditText.class);
        target.mCBUploadPicEnable = Utils.findRequiredViewAsType(source, R.id.cb_is_upload_pic, "field 'mCBUploadPicEnable'", CheckBox.class);
        // A missing id, or a view of the wrong widget type, makes the lookup or cast throw
        // IllegalStateException now rather than leaving a null field.
        view = Utils.findRequiredView(source, R.id.tv_sure, "field 'mTvSure' and method 'onConfirmButtonClick'");
        target.mTvSure = Utils.castView(view, R.id.tv_sure, "field 'mTvSure'", TextView.class);
        sureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onCancelButtonClick'");
        target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordHostSettingActivity target = this.target;
        // Calling unbind twice throws, because target is already null after the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mETHost = null;
        target.mCBUploadPicEnable = null;
        target.mTvSure = null;
        target.mTvCancel = null;

        // Removing the listeners matters because each one captured the activity and would keep it
        // reachable from the views.
        sureView.setOnClickListener(null);
        sureView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
