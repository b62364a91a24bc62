/*
 * Carries one public modeVersion flag; the no-argument constructor sets MODE_VERSION_MATCH (0), so
 * a mismatch (1) needs the int constructor or a direct write.
 */
package com.megvii.alibaba.door.data.event;

public class ModeVersionNotMatchEvent {

    public static final int MODE_VERSION_MATCH = 0;
    public static final int MODE_VERSION_NOT_MATCH = 1;

    public int modeVersion;

    public ModeVersionNotMatchEvent(int modeVersion){
        this.modeVersion = modeVersion;
    }

    public ModeVersionNotMatchEvent(){
        this.modeVersion = MODE_VERSION_MATCH;
    }
}
