package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply data of ota/access-control/check-download: where the package is and what it is.
 */
public class CheckDownloadResponse {

    /**
     * An absolute http(s) URL, or a path that is appended to the Koala host.
     */
    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("package_meta")
    private PackageMeta packageMeta;

    public String getImageUrl() {
        return imageUrl;
    }

    public PackageMeta getPackageMeta() {
        return packageMeta;
    }

    public static class PackageMeta {
        @SerializedName("file_name")
        private String fileName;
        /**
         * 1 apk, 2 rom.
         */
        @SerializedName("file_type")
        private int fileType;
        private String md5;

        public String getFileName() {
            return fileName;
        }

        public int getFileType() {
            return fileType;
        }

        public String getMd5() {
            return md5;
        }
    }
}
