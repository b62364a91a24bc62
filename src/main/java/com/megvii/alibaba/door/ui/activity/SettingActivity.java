/*
 * Hosts the settings screens as fragments in one container and keeps its own stack of shown
 * fragments alongside the FragmentManager. init reads a fragment class name from the intent extra
 * "fragment", shows that fragment and pushes it. transformFragment later switches to another
 * class; if an instance of that class is already on the stack, it reuses that instance and moves
 * it to the top. The top fragment gets the first chance at touch events. While the activity is
 * resumed, a connectivity receiver notifies every stacked fragment when a network becomes
 * available, and it asks FacePassManager to initialize again if FacePassAuth reports no
 * authorization.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.SystemUtil;

import java.util.Stack;

import megvii.facepass.auth.FacePassAuth;

public class SettingActivity extends BaseDoorActivity {

    private FragmentManager mFragmentManager;

    /**
     * Mirrors the fragments that have been shown, with the current one on top. Transactions are
     * never added to the FragmentManager back stack, so this stack is the only record of earlier
     * fragments.
     */
    private Stack<BaseDoorFragment> mFragmentStack;

    private NetworkChangeReceiver mNetworkChangeReceiver;
    private IntentFilter mIntentFilter;

    private static final String TAG = "SettingActivity";

    @Override
    protected void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mFragmentManager = getFragmentManager();

        mFragmentStack = new Stack<>();

        // The "fragment" extra is required; without it the activity closes at once and skips the
        // FacePass start below.
        String fragmentClazz = getIntent().getStringExtra("fragment");

        if (TextUtils.isEmpty(fragmentClazz)) {
            finish();
            return;
        }

        // Fragment.instantiate creates the class by reflection through its no-argument
        // constructor. The cast throws ClassCastException if the class does not extend
        // BaseDoorFragment.
        Fragment fragment = Fragment.instantiate(this, fragmentClazz);

        transactionFragment((BaseDoorFragment) fragment);

        FacePassManager.getInstance(this).sendMsgInitFacePassHandler();
    }

    /**
     * Because super is not called, no window or fragment state is written to the bundle. A
     * recreated activity therefore cannot restore fragments that its new, empty stack would not
     * know about.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // don't save bundle
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    private void transactionFragment(BaseDoorFragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // replace removes whatever the container was showing, but the stack keeps the old instance
        // so it can be reused later.
        transaction.replace(R.id.main_fragment_container, fragment);
        transaction.commit();
        mFragmentStack.push(fragment);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initInject() {

    }

    public void transformFragment(Class<? extends BaseDoorFragment> fragment) {
        try {
            // flag ends as the index of the last matching entry, or stays -1 when no instance of
            // the class is on the stack.
            int flag = -1;
            for (int i = 0; i < mFragmentStack.size(); i++) {
                if (fragment.getName().equals(mFragmentStack.get(i).getClass().getName()))
                    flag = i;
            }

            for (int i = 0; i < mFragmentStack.size(); i++) {
                LogUtils.d(TAG, " fragment = " + mFragmentStack.get(i).getClass().getSimpleName());
            }

            BaseDoorFragment baseFragment;

            // Example: with the stack [A, B, C] and A requested, flag is 0, A is removed to give
            // [B, C], and A is then pushed back on top as [B, C, A]. An unknown class D is created
            // with newInstance and pushed, giving [A, B, C, D].
            if (flag != -1) {
                baseFragment = mFragmentStack.get(flag);
                mFragmentStack.remove(flag);
            } else {
                baseFragment = fragment.newInstance();
            }

            for (int i = 0; i < mFragmentStack.size(); i++) {
                LogUtils.d(TAG, " fragment = " + mFragmentStack.get(i).getClass().getSimpleName());
            }

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.main_fragment_container, baseFragment);
            transaction.commit();

            mFragmentStack.push(baseFragment);
            for (int i = 0; i < mFragmentStack.size(); i++) {
                LogUtils.d(TAG, " fragment = " + mFragmentStack.get(i).getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The top fragment sees every touch first. Returning true consumes the event before the
        // activity's normal dispatch runs.
        if (!mFragmentStack.isEmpty()) {
            BaseDoorFragment baseFragment = mFragmentStack.peek();
            if (null != baseFragment) {
                if (baseFragment.dispatchTouchEvent(ev)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the live stack, not a copy, so a caller's changes affect transformFragment and touch
     * routing.
     */
    public Stack<BaseDoorFragment> getFragmentStack() {
        return mFragmentStack;
    }

    public static void startActivity(Context context) {
        startActivity(context, SettingLoginKoalaFragment.class.getName());
    }

    public static void startNewTaskActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragment", SettingLoginKoalaFragment.class.getName());
        // NEW_TASK lets a non-Activity context, such as the application, start this screen; it
        // always opens on SettingLoginKoalaFragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String fragmentClazz) {
        Intent intent = new Intent(context, SettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragment", fragmentClazz);
        // REORDER_TO_FRONT brings an existing SettingActivity in the task to the front instead of
        // adding a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SystemUtil.hideSoftKeyboard(this);
        // The receiver is registered here and unregistered in onPause, so connectivity broadcasts
        // reach this activity only while it is in the foreground.
        registerNetworkChangeReceiver();
    }

    @Override
    protected void onPause() {
        if (null != mNetworkChangeReceiver) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
        SystemUtil.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void registerNetworkChangeReceiver() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = new NetworkChangeReceiver();
        }
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, mIntentFilter);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // Only a non-null network whose isAvailable is true triggers either step; a lost
            // connection does nothing.
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (!FacePassAuth.getAuthStatus()) {
                    FacePassManager.getInstance(DoorApplication.getInstance()).sendMsgInitFacePassHandler();
                }
            }
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (null != mFragmentStack && mFragmentStack.size() > 0) {
                    try {
                        // One try wraps the whole loop, so a fragment that throws stops the
                        // remaining fragments from being notified.
                        for (BaseDoorFragment fragment : mFragmentStack) {
                            fragment.onNetworkConnected();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
