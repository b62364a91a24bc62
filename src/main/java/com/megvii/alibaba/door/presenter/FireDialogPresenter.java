/*
 * Presenter for the fire dialog that sends door commands through CommandManager. A
 * GlobalVariable.sFireSignalTime of 0 selects the simple open and close calls; any other value
 * selects the continuous calls.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.ui.activity.FireDialogActivity;

import javax.inject.Inject;

public class FireDialogPresenter extends BaseDoorPresenter<FireDialogActivity> {

    private CommandManager mCommandManager;

    @Inject
    public FireDialogPresenter(CommandManager commandManager) {
        mCommandManager = commandManager;
    }

    /**
     * Open and close apply the same test, so they stay paired only if sFireSignalTime does not
     * change between the two calls.
     */
    public void openDoorContinuous() {
        if (GlobalVariable.sFireSignalTime == 0) {
            mCommandManager.openDoorSimply();
        } else {
            mCommandManager.openDoorContinuous();
        }
    }

    public void closeDoor() {
        if (GlobalVariable.sFireSignalTime == 0) {
            mCommandManager.closeDoor();
        } else {
            mCommandManager.closeDoorContinuous();
        }
    }

}
