/*
 * Keeps the list of available boxes, a cursor into it and the currently selected box. Together
 * these support failover: callers pick a box, then call nextBox() after a failure until
 * isRetryComplete() reports that no box is left to try.
 */
package com.megvii.alibaba.door.data.manager;

import com.megvii.alibaba.door.data.bean.BoxBean;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@SuppressWarnings("ALL")
@Singleton
public class BoxDataManager {

    /**
     * The list returned by getServiceBoxes is this same instance, so callers that change it also
     * change the retry sequence.
     */
    private List<BoxBean> mBoxes = new ArrayList<>();
    private int index;
    private BoxBean mSelectBox;

    @Inject
    public BoxDataManager() {
    }

    /**
     * Copies the entries and resets the cursor to 0, but leaves mSelectBox unchanged. A null
     * argument simply leaves the list empty.
     */
    public void setBoxes(List<BoxBean> boxes) {
        mBoxes.clear();
        this.index = 0;
        if (boxes != null) {
            mBoxes.addAll(boxes);
        }
    }

    public List<BoxBean> getServiceBoxes() {
        return mBoxes;
    }

    public void setSelectBox(BoxBean selectBox) {
        mSelectBox = selectBox;
    }

    /**
     * Throws a NullPointerException if setSelectBox has not yet been given a box.
     */
    public String getSelectBoxAddress() {
        return mSelectBox.getAddress();
    }

    public BoxBean getSelectBox() {
        return mSelectBox;
    }

    /**
     * 尝试切换下一台 Box， 如果成功返回 TRUE(表示可以重试)
     * 如果所有 Box 都重试完成则返回 FALSE(表示不可以重试)
     *
     * @return boolean
     */
    public boolean nextBox() {
        // Moves forward from the current index, so nextBox never selects element 0. With three
        // boxes, the calls select index 1, then index 2, then return false.
        if (index < mBoxes.size() - 1) {
            index ++;
            mSelectBox = mBoxes.get(index);
            return true;
        }
        return false;
    }

    /**
     * 是否所有 Box 都重试完成
     */
    public boolean isRetryComplete(){
        // An empty list counts as finished. With three boxes, this becomes true once the index
        // reaches 2.
        return mBoxes.size() == 0 || index >= mBoxes.size() - 1;
    }
}
