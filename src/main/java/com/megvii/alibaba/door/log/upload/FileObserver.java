/*
 * Wraps Android's FileObserver for one directory path and forwards only CREATE events, with the
 * created name, to a listener; every other event is ignored.
 */
package com.megvii.alibaba.door.log.upload;

import android.support.annotation.Nullable;

class FileObserver extends android.os.FileObserver {

    private KoalaFileListener mFileListener;

    /**
     * Android delivers events on the observer's own background thread, so the listener runs there
     * and not on the caller's thread.
     */
    FileObserver(String path, KoalaFileListener listener) {
        super(path);
        this.mFileListener = listener;
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        // Matches whole event values, so an event carrying extra flag bits falls to default and is
        // dropped.
        switch (event) {
            case FileObserver.ACCESS:
                break;
            case FileObserver.MODIFY:
                break;
            case FileObserver.ATTRIB:
                break;
            case FileObserver.CLOSE_WRITE:
                break;
            case FileObserver.CLOSE_NOWRITE:
                break;
            case FileObserver.OPEN:
                break;
            case FileObserver.CREATE:
                if (mFileListener != null) {
                    // path is the new entry's name relative to the watched directory; onFileCreate
                    // compares it against File.getName.
                    mFileListener.onFileCreate(path);
                }
                break;
            case FileObserver.DELETE:
                break;
            case FileObserver.DELETE_SELF:
                break;
            case FileObserver.MOVED_FROM:
                break;
            case FileObserver.MOVED_TO:
                break;
            case FileObserver.MOVE_SELF:
                break;
            default:
                String otherEvent = "" + event;
                break;
        }
    }

    /**
     * Creation callback that BaseUploadManager implements.
     */
    public interface KoalaFileListener {
        void onFileCreate(String file);
    }
}
