/*
 * Plain holder of one language's settings, filled through its setters; it does no parsing or
 * checking, so any direction string or a null translation map is kept as given.
 */
package com.megvii.alibaba.door.data.bean;

import java.util.HashMap;

/**
 * The language in force: layout direction ("left" or "right"), language, the server's update time
 * and the translations by key.
 */
public class LanguageData {

    private String direction;
    private String lang;
    private String langCode;
    private long updateTime;
    /**
     * getTranslations returns this same map, not a copy, so a caller's changes affect the stored
     * translations.
     */
    private HashMap<String, String> translations;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public void setTranslations(HashMap<String, String> translations) {
        this.translations = translations;
    }
}
