/*
 * Holds a translation table from the server: language details plus a list of LanguageItem
 * key–value pairs. The fields are public, so callers can read them directly. toString prints every
 * field and nests each item's own toString inside the list.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanguageSyncResponse {

    public String direction;
    public String lang;
    @SerializedName("lang_code")
    public String langCode;
    public List<LanguageItem> translations;
    /**
     * Read as a long; a missing "update_time" leaves 0.
     */
    @SerializedName("update_time")
    public long updateTime;

    /**
     * Pairs a lookup key with its string value, read from "lang_key" and "lang_value"; either
     * stays null if its key is absent.
     */
    public static class LanguageItem {
        @SerializedName("lang_key")
        public String langKey;
        @SerializedName("lang_value")
        public String langValue;

        public String getLangKey() {
            return langKey;
        }

        public void setLangKey(String langKey) {
            this.langKey = langKey;
        }

        public String getLangValue() {
            return langValue;
        }

        public void setLangValue(String langValue) {
            this.langValue = langValue;
        }

        @Override
        public String toString() {
            return "LanguageItem{" +
                    "langKey='" + langKey + '\'' +
                    ", langValue='" + langValue + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "LanguageSyncResponse{" +
                "direction='" + direction + '\'' +
                ", lang='" + lang + '\'' +
                ", langCode='" + langCode + '\'' +
                ", translations=" + translations +
                ", updateTime=" + updateTime +
                '}';
    }
}
