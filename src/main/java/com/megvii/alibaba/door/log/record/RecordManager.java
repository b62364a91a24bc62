/*
 * Start and stop contract for a component that records logs to files.
 */
package com.megvii.alibaba.door.log.record;

public interface RecordManager {
    void start();
    void stop();
}
