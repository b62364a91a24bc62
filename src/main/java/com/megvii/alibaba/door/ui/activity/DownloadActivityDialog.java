/*
 * Shows an app upgrade package dialog in one of three panels: download progress with a cancel
 * button, installing with a confirm button, or an error with an exit button. The static
 * actionStart methods send intent extras that updateShowType reads at creation and in onNewIntent
 * to pick a panel or to close. updateProgress may be called off the UI thread and posts the view
 * changes onto it. Every state change or progress update restarts a ten-minute close timer on
 * mHandler, and the watchdog stopped for installation is restarted when that timer fires or when
 * the screen is destroyed with it still pending.
 */
package com.megvii.alibaba.door.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.LanguageManager;
import com.megvii.alibaba.door.presenter.DownloadActivityPresenter;

/*
 * 下载应用升级包
 */
public class DownloadActivityDialog extends BaseDoorActivity<DownloadActivityPresenter> {

    /**
     * Intent extra keys read by updateShowType; EXTRA_TYPE holds one of the TYPE_ values and
     * defaults to TYPE_DOWNLOADING when absent.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ERROR_MSG = "extra_error_msg";
    public static final int TYPE_DOWNLOADING = 0x01;
    public static final int TYPE_UPDATE = 0x02;
    public static final int TYPE_ERROR = 0x03;
    public static final int TYPE_FINISH = 0x04;

    //下载应用升级包，正在下载
    private RelativeLayout mRLDownloading;

    private TextView mTvDownloading;

    //下载过程中取消更新
    private TextView mTvCancelDownload;

    //下载的百分比
    private ProgressBar mPBDownloadProgress;

    //下载百分比文案
    private TextView mTvDownloadPercent;

    //下载应用升级包，应用更新
    private RelativeLayout mRLUpdating;

    //应用更新文案
    private TextView mTvUpgradeText;

    //应用更新完成确定更新
    private TextView mTvUpdateSure;

    //下载应用升级包，下载失败
    private RelativeLayout mRLError;

    //错误码 文案
    private TextView mTvError;

    //下载应用升级包，下载失败--退出
    private TextView mTvSure;


    /**
     * One shared runnable is reused for every progress post; run reads the progress field when it
     * executes, so it shows the value last set before that run.
     */
    private UpdateProgressRunnable mUpdateProgressRunnable = new UpdateProgressRunnable();

    @Override
    protected int getLayout() {
        return R.layout.activity_dialog_ota;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override
    protected void init() {
        // Views must be bound before the listeners are attached and before updateShowType touches
        // them.
        initView();
        initListener();
        updateShowType(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the system hands a new intent to the existing instance, the panel is switched in
        // place.
        updateShowType(intent);
    }

    public void updateShowType(Intent intent) {
        // Restarts the ten-minute close timer on every state change; because a close message is
        // then pending, a later finish leads onDestroy to restart the watchdog.
        resetFinishMsg();
        LanguageManager instance = LanguageManager.getInstance();
        if (intent != null) {
            // A missing type means downloading, and a missing or empty error message falls back to
            // the localized unknown-error text; a type outside the four constants matches no case
            // and only restarts the timer.
            int type = intent.getIntExtra(EXTRA_TYPE, TYPE_DOWNLOADING);
            String errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = instance.getInternationalString("KSP_UNKNOWN_ERROR", R.string.unknown_error);
            }
            switch (type) {
                case TYPE_FINISH:
                    finish();
                    break;

                case TYPE_DOWNLOADING:
                    mTvDownloading.setText(instance.getInternationalString("KSP_TEXT_UPDATE_PACKAGE_DOWNLOADING", R.string.text_update_package_downloading));
                    mTvCancelDownload.setText(instance.getInternationalString("KSP_TEXT_UPDATE_CANCEL_DOWNLOAD", R.string.text_update_cancel_download));
                    mRLDownloading.setVisibility(View.VISIBLE);
                    mRLError.setVisibility(View.GONE);
                    mRLUpdating.setVisibility(View.GONE);
                    // The cancel button's look tracks the progress bar: at 100 it gets the grey
                    // disabled style, matching the click handler, which ignores taps at 100.
                    if (mPBDownloadProgress.getProgress() == 100) {
                        mTvCancelDownload.setTextColor(getResources().getColor(R.color.color_9ca6af));
                        mTvCancelDownload.setBackgroundResource(R.drawable.shape_bg_update_cancel_download_disable);
                    } else {
                        mTvCancelDownload.setTextColor(getResources().getColor(R.color.color_227cff));
                        mTvCancelDownload.setBackgroundResource(R.drawable.shape_bg_update_cancel_download);
                    }
                    break;
                case TYPE_UPDATE:
                    // Installing stops the soft watchdog; it is started again by MSG_CLOSE or by
                    // onDestroy while MSG_CLOSE is still pending.
                    CommandManager.stopSoftWatchDog();
                    mTvUpgradeText.setText(instance.getInternationalString("KSP_TEXT_UPDATE_PACKAGE_INSTALLING", R.string.text_update_package_installing));
                    mTvUpdateSure.setText(instance.getInternationalString("KSP_SURE", R.string.sure));
                    mRLDownloading.setVisibility(View.GONE);
                    mRLError.setVisibility(View.GONE);
                    mRLUpdating.setVisibility(View.VISIBLE);
                    break;
                case TYPE_ERROR:
                    mTvSure.setText(instance.getInternationalString("KSP_SURE", R.string.sure));
                    mRLDownloading.setVisibility(View.GONE);
                    mRLError.setVisibility(View.VISIBLE);
                    mRLUpdating.setVisibility(View.GONE);

                    mTvError.setText(errorMsg);
                    break;
            }
        } else {
            // Without an intent there is no state to show, so the dialog closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A still-pending close message means the screen is going away before the timer fired, so
        // the watchdog is restarted here; removing the message afterwards keeps it from calling
        // finish on a destroyed activity.
        if (mHandler.hasMessages(MSG_CLOSE)) {
            CommandManager.startSoftWatchDog();
        }
        mHandler.removeMessages(MSG_CLOSE);

    }

    public static final int MSG_CLOSE = 0x01;
    /**
     * Created on the thread that constructs the activity, so MSG_CLOSE is handled there; it fires
     * only if no state change or progress update arrived for DELAY_MILLIS_CLOSE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE) {
                CommandManager.startSoftWatchDog();
                finish();
            }
        }
    };

    private void resetFinishMsg() {
        // Removing before sending keeps at most one close message queued, so the delay always
        // counts from the latest call.
        mHandler.removeMessages(MSG_CLOSE);
        //每次升级状态变化的时候，需要重置界面关闭的消息
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE, DELAY_MILLIS_CLOSE);
    }

    /**
     * 10 * 60 s * 1000 ms gives 600000 ms, that is ten minutes.
     */
    public static final int DELAY_MILLIS_CLOSE = 10 * 60 * 1000;

    private void initListener() {
        mTvCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the download has reached 100 the cancel tap is ignored; otherwise the
                // presenter is told to stop the update before closing.
                if (mPBDownloadProgress.getProgress() == 100) {
                    return;
                }
                mPresenter.stopUpdate();
                finish();
            }
        });



        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvUpdateSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button on the installing panel also stops the update through the
                // presenter before closing.
                mPresenter.stopUpdate();
                finish();
            }
        });
    }

    private void initView() {
        mRLDownloading = findViewById(R.id.rl_download);
        mRLUpdating = findViewById(R.id.rl_update);
        mRLError = findViewById(R.id.rl_error);

        mTvCancelDownload = findViewById(R.id.tv_dialog_cancel_download);
        mPBDownloadProgress = findViewById(R.id.pb_dialog_download_progress);
        mTvDownloadPercent = findViewById(R.id.tv_dialog_download_percent);


        mTvSure = findViewById(R.id.tv_sure);
        mTvError = findViewById(R.id.tv_error_message);

        mTvUpdateSure = findViewById(R.id.tv_update_sure);

        mTvDownloading = findViewById(R.id.tv_ota_package_downloading);
        mTvUpgradeText = findViewById(R.id.tv_update_text);
    }

    public void updateProgress(int progress) {
        // May be called from a worker thread: the value is stored in the shared runnable and the
        // view work is posted to the UI thread, while the close timer is restarted directly, since
        // Handler messages can be sent from any thread.
        mUpdateProgressRunnable.setProgress(progress);
        runOnUiThread(mUpdateProgressRunnable);
        resetFinishMsg();
    }

    public class UpdateProgressRunnable implements Runnable {
        public int progress;

        public void setProgress(int pro) {
            progress = pro;
        }

        @Override
        public void run() {
            try {
                mPBDownloadProgress.setProgress(progress);
                mTvDownloadPercent.setText(progress + "%");
                // Example: progress 42 sets the bar to 42, the label to "42%" and the blue cancel
                // style; progress 100 switches to the grey disabled style.
                if (progress == 100) {
                    mTvCancelDownload.setTextColor(getResources().getColor(R.color.color_9ca6af));
                    mTvCancelDownload.setBackgroundResource(R.drawable.shape_bg_update_cancel_download_disable);
                } else {
                    mTvCancelDownload.setTextColor(getResources().getColor(R.color.color_227cff));
                    mTvCancelDownload.setBackgroundResource(R.drawable.shape_bg_update_cancel_download);
                }
            } catch (Exception e) {
                // Exceptions from the view updates are printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    public static void actionStartDownloading(Context context) {
        Intent intent = new Intent(context, DownloadActivityDialog.class);
        intent.putExtra(EXTRA_TYPE, TYPE_DOWNLOADING);
        // Android requires NEW_TASK when the context is not an Activity, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void actionStartUpdate(Context context) {
        Intent intent = new Intent(context, DownloadActivityDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(EXTRA_TYPE, TYPE_UPDATE);
        context.startActivity(intent);
    }

    public static void actionStartError(Context context, String errorMsg) {
        Intent intent = new Intent(context, DownloadActivityDialog.class);
        intent.putExtra(EXTRA_TYPE, TYPE_ERROR);
        // A null or empty errorMsg is replaced by the localized unknown-error text in
        // updateShowType.
        intent.putExtra(EXTRA_ERROR_MSG, errorMsg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void actionStartFinish(Context context) {
        Intent intent = new Intent(context, DownloadActivityDialog.class);
        // TYPE_FINISH makes updateShowType finish the dialog, whether the intent reaches a running
        // instance or a newly created one.
        intent.putExtra(EXTRA_TYPE, TYPE_FINISH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
