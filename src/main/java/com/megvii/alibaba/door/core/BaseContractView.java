package com.megvii.alibaba.door.core;

/**
 * What every door screen offers its presenter.
 */
public interface BaseContractView {

    void showError(String msg);
}
