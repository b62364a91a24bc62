/*
 * Presenter for the engineer screen that forwards a dismantle flag to the injected CommandManager.
 * Each construction also prints app and device info for the running application.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.util.AppUtil;

import javax.inject.Inject;

public class EngineerPresenter extends BaseDoorPresenter<EngineerActivity> {

    private CommandManager mCommandManager;

    @Inject
    public EngineerPresenter(CommandManager commandManager){
        mCommandManager = commandManager;
        AppUtil.printAppDeviceInfo(DoorApplication.getInstance());
    }

    public void postDismantleMessage(boolean dismantle) {
        mCommandManager.postDismantleMessage(dismantle);
    }

}
