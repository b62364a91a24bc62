package com.megvii.alibaba.door.data.remote.response;

import com.megvii.alibaba.door.data.bean.BoxBean;

import java.util.List;

/**
 * Reply data of pad/sync: the boxes bound to this pad.
 */
public class PadSyncResponse {

    private List<BoxBean> boxes;

    public List<BoxBean> getBoxes() {
        return boxes;
    }
}
