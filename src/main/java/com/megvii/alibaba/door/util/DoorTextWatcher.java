/*
 * Only onEditViewChange needs implementing; the other two callbacks do nothing.
 */
package com.megvii.alibaba.door.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the change itself, through onEditViewChange.
 */
public abstract class DoorTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called with the new text already in s: the count characters at start replaced before old
        // ones, e.g. typing one letter gives before 0, count 1.
        onEditViewChange(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void onEditViewChange(CharSequence s, int start, int before, int count);
}
