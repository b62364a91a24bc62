/*
 * Presenter for the record-upload settings screen. It writes the upload host and the with-picture
 * flag into preferences, and it can stamp the remote-parameter settings with the change time.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.ui.activity.RecordHostSettingActivity;

import javax.inject.Inject;

public class RecordHostSettingPresenter extends BaseDoorPresenter<RecordHostSettingActivity> {

    SharePreferenceHelper mSharePreferenceHelper;

    @Inject
    public RecordHostSettingPresenter(SharePreferenceHelper sharePreferenceHelper) {
        mSharePreferenceHelper = sharePreferenceHelper;
    }

    /**
     * The host is saved exactly as passed, with no format check; an empty or null value is stored
     * as given.
     */
    public void saveUploadRecordHost(String host) {
        mSharePreferenceHelper.setStringValue("upload_record_host", host);
    }

    /**
     * Stores whether uploaded records should include a picture, under its own boolean key.
     */
    public void saveUploadRecordWithPicEnable(boolean enable) {
        mSharePreferenceHelper.setBoolValue("upload_record_with_picture_enable", enable);
    }

    //设置更改参数的时间
    public void updateParamsChangeTime() {
        // Current system time in epoch milliseconds marks when parameters were last changed.
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
    }

}
