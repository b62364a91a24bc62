/*
 * Callback for work a fragment runs when it returns to the foreground.
 */
package com.megvii.alibaba.door.ui;

public interface FragmentResumeListener {
    /**
     * 当fragment 回到前台需要执行的操作
     */
    void onFragmentResume();
}
