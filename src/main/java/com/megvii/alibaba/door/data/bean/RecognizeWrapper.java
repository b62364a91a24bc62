/*
 * Pairs a tracking id with a boolean isOnline flag in a plain mutable holder; the constructor sets
 * both, and setters can change them later.
 */
package com.megvii.alibaba.door.data.bean;

public class RecognizeWrapper {
    private long trackId;
    private boolean isOnline;

    public RecognizeWrapper(long trackId, boolean isOnline) {
        this.trackId = trackId;
        this.isOnline = isOnline;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
