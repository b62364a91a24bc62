/*
 * Holds one public authStatus value, normally one of the three STATUS_ constants; the no-argument
 * constructor leaves it at 0, which equals STATUS_AUTH_FAIL.
 */
package com.megvii.alibaba.door.data.event;

public class AuthStatusEvent {
    public static final int STATUS_AUTH_FAIL = 0;
    public static final int STATUS_AUTH_SUCCESS = 1;
    public static final int STATUS_AUTH_CHECKING = 2;

    public int authStatus;

    public AuthStatusEvent() {
    }

    public AuthStatusEvent(int authStatus) {
        this.authStatus = authStatus;
    }
}
