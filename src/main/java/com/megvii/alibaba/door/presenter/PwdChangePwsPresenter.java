/*
 * Presenter for the engineer password-change screen. Its one action stamps the shared
 * remote-parameter settings with the current time, marking that parameters changed.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.ui.activity.EngineerChangePwdActivity;

import javax.inject.Inject;

public class PwdChangePwsPresenter extends BaseDoorPresenter<EngineerChangePwdActivity> {

    @Inject
    public PwdChangePwsPresenter() {

    }

    //设置更改参数的时间
    public void updateParamsChangeTime() {
        // The timestamp is epoch milliseconds from the system clock at the moment of the call.
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
    }

}
