package com.megvii.alibaba.door.data.remote.response;

import com.megvii.alibaba.door.data.bean.PersonBean;

/**
 * Reply of the box's pad_recognize (not wrapped). error 0 with no person means a stranger.
 */
public class FMPRecognizeResponse {

    private int error;
    private PersonBean person;

    public int getError() {
        return error;
    }

    public PersonBean getPerson() {
        return person;
    }
}
