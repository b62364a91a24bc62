/*
 * Holds a fixed set of log settings for three log kinds: app log, logcat capture and crash log.
 * For each kind it keeps a sub-directory of one root, record, upload and clean switches, a write
 * interval, a per-file size cap and retention hours, plus one zip-before-upload switch. Values are
 * gathered in the nested Builder, whose constructor derives the three sub-paths from the root.
 * build() copies them into a new LogConfig that offers only getters. The Builder constructor has
 * package access, so only code in this package can start one.
 */
package com.megvii.alibaba.door.log;

public class LogConfig {
    /**
     * 日志子目录相关配置
     */
    public static final String APP_DIR = "/app";
    public static final String LOGCAT_DIR = "/logcat";
    public static final String CRASH_DIR = "/crash";
    /**
     * 日志文件存放主目录
     */
    private String path;
    /**
     * 应用程序日志文件存放子目录
     */
    private String appLogPath;
    /**
     * logcat日志文件存放子目录
     */
    private String logcatPath;
    /**
     * crash日志文件存放子目录
     */
    private String crashLogPath;
    /**
     * logcat是否记录日志
     */
    private boolean logcatRecord;
    /**
     * logcat是否上传日志
     */
    private boolean logcatUpload;
    /**
     * logcat是否清理日志
     */
    private boolean logcatClean;

    /**
     * 应用程序是否记录日志
     */
    private boolean appLogRecord;
    /**
     * 应用程序是否上传日志
     */
    private boolean appLogUpload;
    /**
     * 应用程序日志是否清理
     */
    private boolean appLogClean;
    /**
     * 是否记录崩溃相关日志
     */
    private boolean crashLogRecord;
    /**
     * 是否上传崩溃相关日志
     */
    private boolean crashLogUpload;
    /**
     * 是否清理崩溃相关日志
     */
    private boolean crashLogClean;


    /**
     * 记录时间间隔的最小时间单位:分钟 [1,60]
     */
    private int appLogIntervalMin;
    /**
     * Logcat counterpart of appLogIntervalMin; the Builder rejects values outside 1 to 60 for
     * both.
     */
    private int logcatIntervalMin;
    /**
     * 单个文件记录文件大小上限 M
     */
    private int appLogSizeCapMB;
    /**
     * Logcat and crash counterparts of appLogSizeCapMB, also in megabytes.
     */
    private int logcatSizeCapMB;
    private int crashLogSizeCapMB;
    /**
     * h 单位日志保留时间
     */
    private int appLogHistoryHour;
    /**
     * Logcat and crash counterparts of appLogHistoryHour; the Builder defaults all three to 24
     * hours.
     */
    private int logcatHistoryHour;
    private int crashLogHistoryHour;
    /**
     * 是否压缩上传
     */
    private boolean zipUpload;

    /**
     * Root directory given to the Builder; each of the three sub-paths is this exact string with a
     * suffix appended.
     */
    public String getPath() {
        return path;
    }

    public String getLogcatPath() {
        return logcatPath;
    }

    public String getAppLogPath() {
        return appLogPath;
    }

    public String getCrashLogPath() {
        return crashLogPath;
    }

    public boolean isLogcatRecord() {
        return logcatRecord;
    }

    public boolean isLogcatUpload() {
        return logcatUpload;
    }

    public boolean isLogcatClean() {
        return logcatClean;
    }

    public boolean isAppLogRecord() {
        return appLogRecord;
    }

    public boolean isAppLogUpload() {
        return appLogUpload;
    }

    public boolean isAppLogClean() {
        return appLogClean;
    }

    public boolean isCrashLogRecord() {
        return crashLogRecord;
    }

    public boolean isCrashLogUpload() {
        return crashLogUpload;
    }

    public boolean isCrashLogClean() {
        return crashLogClean;
    }

    public int getAppLogIntervalMin() {
        return appLogIntervalMin;
    }

    public int getLogcatIntervalMin() {
        return logcatIntervalMin;
    }

    public int getAppLogSizeCapMB() {
        return appLogSizeCapMB;
    }

    public int getLogcatSizeCapMB() {
        return logcatSizeCapMB;
    }

    public int getCrashLogSizeCapMB() {
        return crashLogSizeCapMB;
    }

    public int getAppLogHistoryHour() {
        return appLogHistoryHour;
    }

    public int getLogcatHistoryHour() {
        return logcatHistoryHour;
    }

    public int getCrashLogHistoryHour() {
        return crashLogHistoryHour;
    }

    public boolean isZipUpload() {
        return zipUpload;
    }

    /**
     * Only build() calls this. Every field is copied out of the builder, so changing the builder
     * afterwards leaves this config as it was, and one builder can produce several configs.
     */
    private LogConfig(Builder builder) {
        this.path = builder.path;
        this.appLogPath = builder.appLogPath;
        this.logcatPath = builder.logcatPath;
        this.crashLogPath = builder.crashLogPath;

        this.logcatRecord = builder.logcatRecord;
        this.logcatUpload = builder.logcatUpload;
        this.logcatClean = builder.logcatClean;

        this.appLogRecord = builder.appLogRecord;
        this.appLogUpload = builder.appLogUpload;
        this.appLogClean = builder.appLogClean;

        this.crashLogRecord = builder.crashLogRecord;
        this.crashLogUpload = builder.crashLogUpload;
        this.crashLogClean = builder.crashLogClean;

        this.appLogIntervalMin = builder.appLogIntervalMin;
        this.logcatIntervalMin = builder.logcatIntervalMin;

        this.appLogSizeCapMB = builder.appLogSizeCapMB;
        this.logcatSizeCapMB = builder.logcatSizeCapMB;
        this.crashLogSizeCapMB = builder.crashLogSizeCapMB;

        this.appLogHistoryHour = builder.appLogHistoryHour;
        this.logcatHistoryHour = builder.logcatHistoryHour;
        this.crashLogHistoryHour = builder.crashLogHistoryHour;

        this.zipUpload = builder.zipUpload;
    }

    /**
     * Starts from these defaults: every record, upload and clean switch on, 1-minute intervals, 10
     * MB size caps, 24-hour retention and zipped upload. Each setter returns the builder so calls
     * can be chained.
     */
    public static class Builder {
        private String path;
        private String logcatPath;
        private String appLogPath;
        private String crashLogPath;

        private boolean logcatRecord = true;
        private boolean logcatUpload = true;
        private boolean appLogRecord = true;
        private boolean appLogUpload = true;
        private boolean crashLogRecord = true;
        private boolean crashLogUpload = true;
        private boolean appLogClean = true;//默认清理1天前日志
        private boolean logcatClean = true;
        private boolean crashLogClean = true;
        private int appLogIntervalMin = 1;//1分钟写入一次
        private int logcatIntervalMin = 1;//1分钟写入一次
        private int appLogSizeCapMB = 10;
        private int logcatSizeCapMB = 10;
        private int crashLogSizeCapMB = 10;
        private int appLogHistoryHour = 24;
        private int logcatHistoryHour = 24;
        private int crashLogHistoryHour = 24;
        private boolean zipUpload = true;

        /**
         * Derives default sub-paths by plain concatenation, e.g. root "/sdcard/door" gives
         * "/sdcard/door/logcat", "/sdcard/door/app" and "/sdcard/door/crash". No separator is
         * inserted, which is why the directory constants begin with a slash.
         */
        Builder(String path) {
            this.path = path;
            this.logcatPath = path + LOGCAT_DIR;
            this.appLogPath = path + APP_DIR;
            this.crashLogPath = path + CRASH_DIR;
        }

        /**
         * Replaces the logcat sub-path with root plus dirName, so dirName must bring its own
         * leading slash: "logs" under root "/data" would yield "/datalogs". The app and crash
         * setters below follow the same rule.
         */
        public Builder logcatDir(String dirName) {
            this.logcatPath = path + dirName;
            return this;
        }

        public Builder appLogDir(String dirName) {
            this.appLogPath = path + dirName;
            return this;
        }

        public Builder crashLogDir(String dirName) {
            this.crashLogPath = path + dirName;
            return this;
        }

        public Builder logcatRecord(boolean logcatRecord) {
            this.logcatRecord = logcatRecord;
            return this;
        }

        public Builder logcatUpload(boolean logcatUpload) {
            this.logcatUpload = logcatUpload;
            return this;
        }

        public Builder logcatClean(boolean logcatClean) {
            this.logcatClean = logcatClean;
            return this;
        }

        public Builder appLogRecord(boolean appLogRecord) {
            this.appLogRecord = appLogRecord;
            return this;
        }

        public Builder appLogUpload(boolean appLogUpload) {
            this.appLogUpload = appLogUpload;
            return this;
        }

        public Builder appLogClean(boolean appLogClean) {
            this.appLogClean = appLogClean;
            return this;
        }

        public Builder crashLogRecord(boolean crashLogRecord) {
            this.crashLogRecord = crashLogRecord;
            return this;
        }

        public Builder crashLogUpload(boolean crashLogUpload) {
            this.crashLogUpload = crashLogUpload;
            return this;
        }

        public Builder crashLogClean(boolean crashLogClean) {
            this.crashLogClean = crashLogClean;
            return this;
        }

        /**
         * Throws a RuntimeException for anything outside 1 to 60 before storing. For example, 0
         * and 61 throw while 60 is kept. The message's (0,60] names the same set for integers.
         */
        public Builder appLogIntervalMin(int appLogIntervalMin) {
            if (appLogIntervalMin > 60 || appLogIntervalMin < 1) {
                throw new RuntimeException("appLogIntervalMin 参数错误,取值范围（0,60]");
            }
            this.appLogIntervalMin = appLogIntervalMin;
            return this;
        }

        /**
         * Same 1 to 60 check as appLogIntervalMin, applied to the logcat interval.
         */
        public Builder logcatIntervalMin(int logcatIntervalMin) {
            if (logcatIntervalMin > 60 || logcatIntervalMin < 1) {
                throw new RuntimeException("logcatIntervalMin 参数错误,取值范围（0,60]");
            }
            this.logcatIntervalMin = logcatIntervalMin;
            return this;
        }

        /**
         * Stored as given, in megabytes. Unlike the interval setters, this and the two size
         * setters below take any int.
         */
        public Builder appLogSizeCapMB(int appLogSizeCapMB) {
            this.appLogSizeCapMB = appLogSizeCapMB;
            return this;
        }

        public Builder logcatSizeCapMB(int logcatSizeCapMB) {
            this.logcatSizeCapMB = logcatSizeCapMB;
            return this;
        }

        public Builder crashLogSizeCapMB(int crashLogSizeCapMB) {
            this.crashLogSizeCapMB = crashLogSizeCapMB;
            return this;
        }

        /**
         * Retention in hours, taken as given like the other two history setters.
         */
        public Builder appLogHistoryHour(int appLogHistoryHour) {
            this.appLogHistoryHour = appLogHistoryHour;
            return this;
        }

        public Builder logcatHistoryHour(int logcatHistoryHour) {
            this.logcatHistoryHour = logcatHistoryHour;
            return this;
        }

        public Builder crashLogHistoryHour(int crashLogHistoryHour) {
            this.crashLogHistoryHour = crashLogHistoryHour;
            return this;
        }

        public Builder zipUpload(boolean zipUpload) {
            this.zipUpload = zipUpload;
            return this;
        }

        /**
         * Each call returns a new LogConfig copied from the builder's current values, and the
         * builder stays usable afterwards.
         */
        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
