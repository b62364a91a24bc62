/*
 * Lets the user pick one of the boxes the server returned, or go back to logging out. On attach,
 * the presenter shows the box list and preselects the first box, or shows an error when the list
 * is empty. Item clicks change the selection through the listener. nextStep() then saves the
 * chosen box to the box manager and preferences, sets the static box host and initializes the box
 * client. lastStep() clears the cookie, account and boxes before telling the view to log out.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.ui.adapter.SettingBoxAdapter;
import com.megvii.alibaba.door.ui.fragment.SettingBoxSelectFragment;

import javax.inject.Inject;

/**
 * 选择设备presenter
 */

public class SettingBoxSelectPresenter extends BaseDoorPresenter<SettingBoxSelectFragment> {

    private KoalaRetrofitHelper mKoalaRetrofitHelper;

    private BoxRetrofitHelper mBoxRetrofitHelper;

    private BoxDataManager mBoxDataManager;

    private AccountDataManager mAccountDataManager;

    private SharePreferenceHelper mSharePreferenceHelper;

    @Inject
    SettingBoxSelectPresenter(BoxDataManager boxDataManager,
                              BoxRetrofitHelper boxRetrofitHelper,
                              KoalaRetrofitHelper koalaRetrofitHelper,
                              AccountDataManager accountDataManager,
                              SharePreferenceHelper sharePreferenceHelper) {
        mBoxDataManager = boxDataManager;
        mBoxRetrofitHelper = boxRetrofitHelper;
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mAccountDataManager = accountDataManager;
        mSharePreferenceHelper = sharePreferenceHelper;
    }

    @Override
    public void attachView(SettingBoxSelectFragment view, Context context) {
        super.attachView(view, context);
        // An empty list shows the error and leaves mSelectBox unassigned.
        if (mBoxDataManager.getServiceBoxes().size() < 1) {
            mView.showError(mContext.getString(R.string.select_box_error));
        } else {
            // The first box is preselected, so nextStep() has a box even if the user never clicks
            // an item.
            mSelectBox = mBoxDataManager.getServiceBoxes().get(0);
            mView.showBoxList(mBoxDataManager.getServiceBoxes());
        }
    }

    private BoxBean mSelectBox;

    /**
     * The click position indexes the manager's current service list, so the adapter must show that
     * same list in the same order.
     */
    private SettingBoxAdapter.OnBoxItemClickListener mOnBoxItemClickListener = new SettingBoxAdapter.OnBoxItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            mSelectBox = mBoxDataManager.getServiceBoxes().get(position);
        }
    };

    public SettingBoxAdapter.OnBoxItemClickListener getOnBoxItemClickListener() {
        return mOnBoxItemClickListener;
    }

    /**
     * Clears the session in order: cookie, account, box list, then selection. Only after that is
     * the view told to log out.
     */
    public void lastStep() {
        mKoalaRetrofitHelper.setCookie(null);
        mAccountDataManager.setAccount(null);
        mBoxDataManager.setBoxes(null);
        mBoxDataManager.setSelectBox(null);
        mView.onLogout();
    }

    public void nextStep() {
        mBoxDataManager.setSelectBox(mSelectBox);
        AbstractUrlConstants.sSelectedBoxHost = "http://" + mBoxDataManager.getSelectBoxAddress() + ":8866";
        mSharePreferenceHelper.setIntValue("select_box_id", mSelectBox.getId());
        mSharePreferenceHelper.setStringValue("select_box_address", AbstractUrlConstants.sSelectedBoxHost);
        mSharePreferenceHelper.setStringValue("selected_box_token", mSelectBox.getToken());
        // Called after the static host is set, so the box client starts from the new selection.
        mBoxRetrofitHelper.init();
        mView.mSelectSuccess();
    }


}
