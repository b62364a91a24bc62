/*
 * Relays OTA download progress from the shared UpdateManager singleton to the
 * DownloadActivityDialog view as a whole percentage. The presenter registers itself as a download
 * listener in onResume and unregisters in onPause, so progress reaches the view only between those
 * two calls. stopUpdate cancels the APK download with the stop state.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.data.bean.UpdateCommandState;
import com.megvii.alibaba.door.data.local.download.DownloadStatusChangeListener;
import com.megvii.alibaba.door.data.local.download.DownloadTask;
import com.megvii.alibaba.door.data.manager.UpdateManager;
import com.megvii.alibaba.door.ui.activity.DownloadActivityDialog;
import com.megvii.alibaba.door.util.LogUtils;

import javax.inject.Inject;

public class DownloadActivityPresenter extends BaseDoorPresenter<DownloadActivityDialog> implements DownloadStatusChangeListener {

    private static final String TAG = "DownloadActivityPresent";
    private UpdateManager mUpdateManager = UpdateManager.getInstance();

    @Inject
    public DownloadActivityPresenter() {
    }

    public void stopUpdate() {
        LogUtils.d("TAG_OTA", "stop download");
        mUpdateManager.cancelDownloadApk(UpdateCommandState.UPDATE_STATE_STOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUpdateManager.addOTADownloadTaskListener(this);
    }

    @Override
    public void onPause() {
        mUpdateManager.removeOTADownloadTaskListener(this);
        super.onPause();
    }

    @Override
    public void downloadStatusChanged(DownloadTask downloadTask) {
        int progress = 0;
        if (downloadTask != null) {
            if (downloadTask.getTotalSize() != 0L) {
                // Multiplying as long before dividing keeps the integer percentage exact; for
                // example, 3000 of 12000 bytes gives 300000 / 12000 = 25.
                progress = (int)(downloadTask.getDownloadSize() * 100L / downloadTask.getTotalSize());
            }
            // Status 4 or a full byte count forces 100. This also covers 0 of 0 bytes, where the
            // division above was skipped.
            if (4 == downloadTask.getDownloadStatus()
                    || downloadTask.getDownloadSize() == downloadTask.getTotalSize()) {
                progress = 100;
            }
            mView.updateProgress(progress);
        }
    }
}
