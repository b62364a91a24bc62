/*
 * Lets the user edit the host that records are uploaded to and whether pictures are included. init
 * fills the form from GlobalVariable. The confirm handler validates the text, stores the values
 * both through the presenter and in GlobalVariable, and records a parameter change time. It then
 * asks RemoteParamsSettingManager to upload the local parameters and closes the screen. Cancel
 * closes the screen without saving anything.
 */
package com.megvii.alibaba.door.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.presenter.RecordHostSettingPresenter;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.StringCheckUtils;
import com.megvii.alibaba.door.util.ToastUtil;

public class RecordHostSettingActivity extends BaseDoorActivity<RecordHostSettingPresenter> {
    @BindView(R.id.et_host)
    EditText mETHost;
    @BindView(R.id.cb_is_upload_pic)
    CheckBox mCBUploadPicEnable;
    @BindView(R.id.tv_sure)
    TextView mTvSure;

    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @Override
    protected void init() {
        // Leaves the EditText untouched when no host is stored, so the layout's own initial text
        // or hint shows.
        if(!TextUtils.isEmpty(GlobalVariable.sUploadRecordServerHost)){
            mETHost.setText(GlobalVariable.sUploadRecordServerHost);
        }
        mCBUploadPicEnable.setChecked(GlobalVariable.sUploadRecordWithPictureEnable);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_upload_record_host_setting;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @OnClick(R.id.tv_sure)
    public void onConfirmButtonClick() {
        if (ActivityUtil.canClick()) {
            String mHost = mETHost.getText().toString();
            // An empty field clears the host. This branch does not save the picture-upload
            // checkbox, so its stored value stays as it was.
            if (TextUtils.isEmpty(mHost)) {
                GlobalVariable.sUploadRecordServerHost = "";
                mPresenter.saveUploadRecordHost("");
                ToastUtil.shortShow(getString(R.string.setting_save_success));
                mPresenter.updateParamsChangeTime();
                RemoteParamsSettingManager.getInstance().uploadLocalParams();
                finish();
            } else if (!StringCheckUtils.isValidUrl2(mHost)) {
                ToastUtil.shortShow(getString(R.string.remind_upload_host_error));
                return;
            }else{
                mPresenter.saveUploadRecordHost(mHost);
                mPresenter.saveUploadRecordWithPicEnable(mCBUploadPicEnable.isChecked());
                GlobalVariable.sUploadRecordServerHost = mHost;
                GlobalVariable.sUploadRecordWithPictureEnable = mCBUploadPicEnable.isChecked();
                mPresenter.updateParamsChangeTime();
                ToastUtil.shortShow(getString(R.string.setting_save_success));
                // In both saving branches uploadLocalParams is called last, after the new values
                // and the change time have been stored.
                RemoteParamsSettingManager.getInstance().uploadLocalParams();
                finish();
            }
        }
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelButtonClick() {
        finish();
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RecordHostSettingActivity.class);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in its own task without the flag.
        if(context instanceof DoorApplication){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
