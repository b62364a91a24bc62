/*
 * Shows the box-selection step of the setup flow as a vertical list. init only attaches a layout
 * manager; the list gets content when the presenter calls showBoxList. Next and back clicks go to
 * the presenter. The presenter moves the flow on with mSelectSuccess, which opens
 * SettingLockFragment, or sends it back with onLogout, which opens SettingLoginKoalaFragment. Both
 * callbacks require the host to be a SettingActivity, or the cast throws ClassCastException.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.presenter.SettingBoxSelectPresenter;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.ui.adapter.SettingBoxAdapter;

import java.util.List;

public class SettingBoxSelectFragment extends BaseDoorFragment<SettingBoxSelectPresenter> {

    @BindView(R.id.rc_box_list)
    RecyclerView mRecyclerView;

    private SettingBoxAdapter mBoxAdapter;


    @Override
    protected void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_box_select;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    /**
     * Only the two bound IDs reach this handler, so the switch needs no default.
     */
    @OnClick({R.id.btn_next, R.id.btn_last})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                mPresenter.nextStep();
                break;
            case R.id.btn_last:
                mPresenter.lastStep();
                break;
        }
    }

    /**
     * The host comes from getRecognizeActivity() here but from getActivity() in onLogout, and both
     * must be a SettingActivity.
     */
    public void mSelectSuccess() {
        ((SettingActivity) getRecognizeActivity()).transformFragment(SettingLockFragment.class);
    }

    public void showBoxList(List<BoxBean> boxes) {
        // Each call builds a fresh adapter with the presenter's item listener and replaces the
        // previous one, so nothing from an earlier list carries over.
        mBoxAdapter = new SettingBoxAdapter(mContext, mPresenter.getOnBoxItemClickListener());
        mRecyclerView.setAdapter(mBoxAdapter);
        mBoxAdapter.setBoxes(boxes);
    }

    public void onLogout() {
        ((SettingActivity) getActivity()).transformFragment(SettingLoginKoalaFragment.class);
    }
}
