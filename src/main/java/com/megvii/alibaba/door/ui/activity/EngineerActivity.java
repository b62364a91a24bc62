/*
 * Hosts an engineering screen that keeps four fragments in one container and switches between them
 * by hiding and showing, with mCurrentFragment tracking the visible one. Tab clicks, the back and
 * home buttons and the system back key all ask whether the face-argue or door-info fragment has
 * unsaved changes, and confirm before leaving it. A handler finishes the activity after three
 * minutes with no touch-down; the timer starts on resume, restarts on each touch-down and is
 * cancelled on pause. Touches and keys reach the current fragment first, and a connectivity
 * receiver, registered only while resumed, passes network changes to all four fragments.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.presenter.EngineerPresenter;
import com.megvii.alibaba.door.ui.fragment.EngineeringAccountFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringFaceArgueFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.DebouncingOnClickListener;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;
import com.megvii.alibaba.door.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * mContext and mPresenter are inherited from BaseDoorActivity; mPresenter is filled in by the
 * members injector through initInject and is used only in onKeyDown.
 */
public class EngineerActivity extends BaseDoorActivity<EngineerPresenter> {

    private static final String TAG = "EngineerActivity";
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.tv_face_argue)
    TextView mTvFaceArgue;
    @BindView(R.id.tv_door_info)
    TextView mTvDoorInfo;
    @BindView(R.id.tv_log)
    TextView mTvLog;
    @BindView(R.id.lout_linea_layout)
    LinearLayout mLinearLayout;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.btn_home)
    ImageView mBtnHome;
    /**
     * The four fragments are created once in init and stay attached to the container for the
     * activity's lifetime, so switching tabs never recreates them and each keeps its views and
     * edits.
     */
    private EngineeringAccountFragment mAccountFragment;
    private EngineeringFaceArgueFragment mFaceArgueFragment;
    private EngineeringDoorInfoFragment mDoorInfoFragment;
    private EngineeringLogFragment mLogFragment;
    private FragmentManager mFragmentManager;
    /**
     * The fragment now visible. It is compared with equals against the four fields to choose tab
     * behaviour, starts as the door-info fragment, and is never null after init.
     */
    private BaseDoorFragment mCurrentFragment;

    /**
     * The same four fragments in creation order, used only to broadcast network changes.
     */
    private List<BaseDoorFragment> mFragments;
    private IntentFilter mIntentFilter;
    /**
     * Non-null only between registration in onResume and unregistration in onPause; the null check
     * in onPause depends on this.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * One listener for all six views wired in init; the soft keyboard is hidden before any branch
     * so it does not stay up over the next fragment or the dialog.
     */
    private DebouncingOnClickListener mOnClickListener = new DebouncingOnClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            SystemUtil.hideSoftKeyboard(EngineerActivity.this);
            boolean click;
            switch (view.getId()) {
                case R.id.tv_account:
                    // Tapping the tab that is already active does nothing, so no dialog or
                    // transaction happens.
                    if (mCurrentFragment.equals(mAccountFragment))
                        return;
                    LogUtils.d(TAG, "item account");
                    // Only the face-argue and door-info fragments are asked isChanged; leaving
                    // either with pending edits needs confirmation, while leaving the account or
                    // log fragment never does.
                    boolean click1 = (mCurrentFragment.equals(mFaceArgueFragment) && mFaceArgueFragment
                            .isChanged()) || (mCurrentFragment.equals(mDoorInfoFragment)
                            && mDoorInfoFragment.isChanged());
                    if (click1) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.remind_unsaved)
                                .setNegativeButton(R.string.key_cancel, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.key_confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirm switches anyway and leaves the edits unsaved;
                                        // cancel only dismisses, so the current fragment stays
                                        // visible.
                                        transformAccountFragment();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        transformAccountFragment();
                    }
                    break;
                case R.id.tv_face_argue:
                    if (mCurrentFragment.equals(mFaceArgueFragment))
                        return;
                    LogUtils.d(TAG, "item face argue");
                    // Only door-info needs checking here, because face-argue as the current
                    // fragment was already handled by the early return.
                    if (mCurrentFragment.equals(mDoorInfoFragment) && mDoorInfoFragment
                            .isChanged()) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.remind_unsaved)
                                .setNegativeButton(R.string.key_cancel, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.key_confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        transformFaceArgueFragment();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        transformFaceArgueFragment();
                    }
                    break;
                case R.id.tv_door_info:
                    if (mCurrentFragment.equals(mDoorInfoFragment))
                        return;
                    LogUtils.d(TAG, "item door info");
                    // Only face-argue needs checking here, because door-info as the current
                    // fragment was already handled by the early return.
                    if (mCurrentFragment.equals(mFaceArgueFragment) && mFaceArgueFragment
                            .isChanged()) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.remind_unsaved)
                                .setNegativeButton(R.string.key_cancel, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.key_confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        transformDoorInfoFragment();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        transformDoorInfoFragment();
                    }
                    break;
                case R.id.tv_log:
                    if (mCurrentFragment.equals(mLogFragment))
                        return;
                    LogUtils.d(TAG, "item log");
                    // Same test as the account tab: either editable fragment with pending changes
                    // triggers the dialog.
                    click = (mCurrentFragment.equals(mFaceArgueFragment) && mFaceArgueFragment
                            .isChanged()) || (mCurrentFragment.equals(mDoorInfoFragment)
                            && mDoorInfoFragment.isChanged());
                    if (click) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.remind_unsaved)
                                .setNegativeButton(R.string.key_cancel, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.key_confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        transformLogFragment();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        transformLogFragment();
                    }
                    break;
                case R.id.btn_back:
                    // Same unsaved check as onBackPressed, but the clean path calls finish
                    // directly instead of the default back handling.
                    if ((mCurrentFragment.equals(mDoorInfoFragment) && mDoorInfoFragment
                            .isChanged()) || (mCurrentFragment.equals(mFaceArgueFragment)
                            && mFaceArgueFragment.isChanged())) {
                        showBackRemindDialog();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_home:
                    // Home does not finish this activity; it opens the system settings, and the
                    // resulting onPause cancels the idle timer and unregisters the receiver.
                    if ((mCurrentFragment.equals(mDoorInfoFragment) && mDoorInfoFragment
                            .isChanged()) || (mCurrentFragment.equals(mFaceArgueFragment)
                            && mFaceArgueFragment.isChanged())) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.remind_unsaved)
                                .setNegativeButton(R.string.key_cancel, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.key_confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        gotoSettingPage();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        gotoSettingPage();
                    }
                    break;
            }
        }
    };
    /**
     * Idle timeout in milliseconds: 3 * 60 * 1000 = 180000, three minutes.
     */
    private static final int CLOSE_ENGINEER_ACTIVITY_TIME = 3 * 60 * 1000;
    /**
     * Any message reaching this callback finishes the activity; resetTouchEventHandler posts the
     * only one, with what = 0. Returning false lets Handler.handleMessage run as well, whose
     * default does nothing.
     */
    private Handler mOnTouchEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            finish();
            return false;
        }
    });

    @Override
    protected int getLayout() {
        return R.layout.acticity_door_engineering;
    }

    @Override
    protected void init() {
        // Hides the navigation bar and sets the fullscreen window flag before any fragment is
        // added.
        ActivityUtil.hideNavigationBar(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mFragmentManager = getFragmentManager();
        mFragments = new ArrayList<>();
        mAccountFragment = new EngineeringAccountFragment();
        mFaceArgueFragment = new EngineeringFaceArgueFragment();
        mDoorInfoFragment = new EngineeringDoorInfoFragment();
        mLogFragment = new EngineeringLogFragment();
        mFragments.add(mAccountFragment);
        mFragments.add(mFaceArgueFragment);
        mFragments.add(mDoorInfoFragment);
        mFragments.add(mLogFragment);
        // All four fragments go in one transaction and three are hidden, so door-info is the only
        // visible one, matching mCurrentFragment below; the tab styling for that start state is
        // not set here.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.engineer_fragment_container, mAccountFragment);
        transaction.add(R.id.engineer_fragment_container, mFaceArgueFragment);
        transaction.add(R.id.engineer_fragment_container, mDoorInfoFragment);
        transaction.add(R.id.engineer_fragment_container, mLogFragment);
        transaction.hide(mLogFragment);
        transaction.hide(mFaceArgueFragment);
        transaction.hide(mAccountFragment);
        transaction.commit();
        // Must name the fragment left visible above, because every transform method hides whatever
        // this points to.
        mCurrentFragment = mDoorInfoFragment;
        // Every tab and button shares one listener, which dispatches on the view id.
        mTvAccount.setOnClickListener(mOnClickListener);
        mTvFaceArgue.setOnClickListener(mOnClickListener);
        mTvDoorInfo.setOnClickListener(mOnClickListener);
        mTvLog.setOnClickListener(mOnClickListener);
        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnHome.setOnClickListener(mOnClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregistration in onPause, so the receiver is active only while the
        // screen is in front.
        registerNetworkChangeReceiver();
        SystemUtil.hideSoftInputFromWindow(EngineerActivity.this);
        // Restarts the three-minute idle timer that onPause cancelled.
        resetTouchEventHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending idle message so the timer cannot finish the activity while it is
        // paused.
        mOnTouchEventHandler.removeCallbacksAndMessages(null);
        SystemUtil.hideSoftInputFromWindow(EngineerActivity.this);
        if (mNetworkChangeReceiver != null) {
            // Nulling the field makes onResume create a new receiver and keeps a second onPause
            // from unregistering the same one twice.
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
    }

    /**
     * Empty body without calling super, so no fragment or view state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty as well; nothing is read back, and init builds all four fragments again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * 切换到帐号管理界面
     */
    public void transformAccountFragment() {
        // Needed because showing and then hiding the same fragment in one transaction would leave
        // it hidden.
        if (mCurrentFragment.equals(mAccountFragment))
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Fade, then show the target and hide the current one; the other two are already hidden,
        // so exactly one fragment stays visible.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.show(mAccountFragment);
        transaction.hide(mCurrentFragment);
        transaction.commit();
        // Updated only after commit is queued; the click listener and dialogs rely on this field
        // for the next unsaved-changes check.
        mCurrentFragment = mAccountFragment;
        // Tab styling: the selected tab gets its selected drawable and white text, and the other
        // three go back to transparent with the normal tag colour. Account and face-argue use the
        // middle drawable, door-info the left one, log the right one.
        mTvAccount.setBackgroundResource(R.drawable.bg_engineer_selected_drawable_middle);
        mTvAccount.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        mTvFaceArgue.setBackgroundResource(android.R.color.transparent);
        mTvFaceArgue.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvDoorInfo.setBackgroundResource(android.R.color.transparent);
        mTvDoorInfo.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvLog.setBackgroundResource(android.R.color.transparent);
        mTvLog.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
    }

    /**
     * 切换到人脸质疑界面
     */
    public void transformFaceArgueFragment() {
        // Same show, hide, styling pattern as transformAccountFragment, targeting face-argue.
        if (mCurrentFragment.equals(mFaceArgueFragment))
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.show(mFaceArgueFragment);
        transaction.hide(mCurrentFragment);
        transaction.commit();
        mCurrentFragment = mFaceArgueFragment;
        mTvAccount.setBackgroundResource(android.R.color.transparent);
        mTvAccount.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvFaceArgue.setBackgroundResource(R.drawable.bg_engineer_selected_drawable_middle);
        mTvFaceArgue.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        mTvDoorInfo.setBackgroundResource(android.R.color.transparent);
        mTvDoorInfo.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvLog.setBackgroundResource(android.R.color.transparent);
        mTvLog.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
    }

    /**
     * 切换到设备信息界面
     */
    public void transformDoorInfoFragment() {
        // Same pattern targeting door-info, the fragment shown at start.
        if (mCurrentFragment.equals(mDoorInfoFragment))
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.show(mDoorInfoFragment);
        transaction.hide(mCurrentFragment);
        transaction.commit();
        mCurrentFragment = mDoorInfoFragment;
        mTvAccount.setBackgroundResource(android.R.color.transparent);
        mTvAccount.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvFaceArgue.setBackgroundResource(android.R.color.transparent);
        mTvFaceArgue.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvDoorInfo.setBackgroundResource(R.drawable.bg_engineer_selected_drawable_left);
        mTvDoorInfo.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        mTvLog.setBackgroundResource(android.R.color.transparent);
        mTvLog.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
    }

    /**
     * 切换到device log界面
     */
    public void transformLogFragment() {
        // Same pattern targeting the log fragment, which never triggers the unsaved dialog when
        // left.
        if (mCurrentFragment.equals(mLogFragment))
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.show(mLogFragment);
        transaction.hide(mCurrentFragment);
        transaction.commit();
        mCurrentFragment = mLogFragment;
        mTvAccount.setBackgroundResource(android.R.color.transparent);
        mTvAccount.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvFaceArgue.setBackgroundResource(android.R.color.transparent);
        mTvFaceArgue.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvDoorInfo.setBackgroundResource(android.R.color.transparent);
        mTvDoorInfo.setTextColor(ContextCompat.getColor(mContext, R.color.engineer_tag_text));
        mTvLog.setBackgroundResource(R.drawable.bg_engineer_selected_drawable_right);
        mTvLog.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
    }

    @Override
    protected void initInject() {
        // Runs the Dagger injector, which sets mPresenter; onKeyDown calls the presenter and needs
        // this done first.
        getActivityComponent().inject(this);
    }

    /**
     * Plain pass-through; the idle timer is reset in dispatchTouchEvent, which sees touches before
     * any view does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Launches the system Settings activity by explicit component in a new task, then calls the
     * device's HwitManager to show the system bar and passes 0 to HwitSetDisableSlideShowSysBar.
     */
    private void gotoSettingPage() {
        LogUtils.d(TAG, "go to setting");
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings" +
                ".Settings");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        HwitManager.HwitSetShowSystemBar(DoorApplication.getInstance());
        HwitManager.HwitSetDisableSlideShowSysBar(0);
    }

    /**
     * 显示返回时保存提醒dialog
     */
    private void showBackRemindDialog() {
        LogUtils.d(TAG, "show back dialog");
        // Unlike the tab dialogs, confirming here finishes the activity and drops the unsaved
        // edits.
        new AlertDialog.Builder(mContext).setTitle(R.string.remind)
                .setMessage(R.string.remind_unsaved)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "click back dialog cancel");
                    }
                }).setPositiveButton(R.string.key_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, "click back dialog sure");
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * The current fragment sees every touch first; if it consumes one, the activity neither
     * restarts the idle timer nor passes the event to its own views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
//      触屏事件交给当前设备设置fragment处理
        if (mCurrentFragment != null && mCurrentFragment.dispatchTouchEvent(ev)) {
            return true;
        }
        // Only ACTION_DOWN restarts the timer, so a whole gesture counts once; a tap two minutes
        // in moves the finish from minute three to minute five.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouchEventHandler();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Same unsaved check as the back button; otherwise the default back handling runs, which
        // finishes the activity.
        if ((mCurrentFragment.equals(mDoorInfoFragment) && mDoorInfoFragment.isChanged()) ||
                (mCurrentFragment.equals(mFaceArgueFragment) && mFaceArgueFragment.isChanged())) {
            showBackRemindDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removing before posting leaves at most one pending finish, so the latest call sets the
     * deadline.
     */
    public void resetTouchEventHandler() {
        mOnTouchEventHandler.removeMessages(0);
        mOnTouchEventHandler.sendEmptyMessageDelayed(0, CLOSE_ENGINEER_ACTIVITY_TIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 215 sends true to the presenter and consumes the key, so neither the fragment
        // nor super sees it. Key code 213 sends false but then falls through to the fragment and
        // the default handling.
        if (keyCode == 215) {
            mPresenter.postDismantleMessage(true);
            return true;
        } else if (keyCode == 213) {
            mPresenter.postDismantleMessage(false);
        }
        if (mCurrentFragment != null) {
            // The fragment gets onKeyDown or onKeyUp by the event's action; its return value is
            // ignored and the default activity handling always runs after it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCurrentFragment.onKeyDown(keyCode, event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                mCurrentFragment.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerNetworkChangeReceiver() {
        // Filter and receiver are created lazily; the filter is kept across pauses, while the
        // receiver field is nulled in onPause, so each resume registers a new receiver instance.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = new NetworkChangeReceiver();
        }
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, mIntentFilter);
    }

    /**
     * Inner class so it can reach mFragments; on each connectivity broadcast it tells every
     * fragment whether a network is available now.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "Network receiver !");
            ConnectivityManager connectionMgr = (ConnectivityManager) getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            connectionMgr.getActiveNetworkInfo();
            // Nothing to notify while the list is missing or empty.
            if (mFragments == null || mFragments.size() == 0) {
                return;
            }
            try {
                // Availability is decided by NetworkUtils, not by the broadcast's extras, so every
                // fragment gets the same connected or disconnected call.
                if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        mFragments.get(i).onNetworkConnected();
                    }
                } else {
                    for (int i = 0; i < mFragments.size(); i++) {
                        mFragments.get(i).onNetworkDisconned();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the screen with a plain explicit intent and no extras, using the caller's context.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context,EngineerActivity.class);
        context.startActivity(intent);
    }

}
