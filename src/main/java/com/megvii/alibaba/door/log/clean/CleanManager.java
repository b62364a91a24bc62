/*
 * Contract for a directory cleaner: its config, its per-log path, cap in MB and retention in
 * hours, and start and stop of periodic cleaning.
 */
package com.megvii.alibaba.door.log.clean;

import com.megvii.alibaba.door.log.LogConfig;

public interface CleanManager {
    void setLogConfig(LogConfig log);
    String getFilePath(LogConfig log);
    int getFileSizeCap(LogConfig log);
    int getFileHistory(LogConfig log);
    void start();
    void stop();
}
