/*
 * Describes one remotely editable parameter: a type code, a range, default and suggested values,
 * the current value and an optional list of labelled choices. Every value is kept as a String,
 * whatever the type, and the typed constructors convert their arguments to text. Gson maps
 * has_default, suggest_value, default_value and use_allow onto the camel-case fields. Because a
 * no-argument constructor exists, keys missing from the JSON leave the field initialisers in
 * place.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RemoteParamsValue {
    /**
     * Codes for type are not consecutive: 10 to 14 are bool, int, long, float and double. Nothing
     * checks that a constructor's argument kind matches the code it is given.
     */
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_CHAR = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_BOOL = 10;
    public static final int TYPE_INT = 11;
    public static final int TYPE_FLOAT = 13;
    public static final int TYPE_DOUBLE = 14;
    public static final int TYPE_LONG = 12;
    /**
     * Values for isAllowAll; a parsed object with no use_allow key stays at USE_TYPE_ALLOW_ALL.
     */
    public static final int USE_TYPE_NOT_ALLOW_ALL = 0;
    public static final int USE_TYPE_ALLOW_ALL = 1;
    private int type;
    private String range;
    /**
     * An int so that JSON can carry 0 or 1; the constructors turn their boolean into 1 or 0.
     */
    @SerializedName("has_default")
    private int hasDefault;
    @SerializedName("suggest_value")
    private String suggestValue;
    @SerializedName("default_value")
    private String defaultValue;
    private String value = "";
    @SerializedName("use_allow")
    private int isAllowAll = USE_TYPE_ALLOW_ALL;
    private List<ParamsOption> options = new ArrayList<>();

    public RemoteParamsValue() {
    }

    /**
     * Floats become text by concatenation, so 0.5f becomes "0.5" and 1f becomes "1.0".
     */
    public RemoteParamsValue(int type, String range, boolean hasDefault, float suggestValue,
                             float defaultValue, float value) {
        this.type = type;
        this.range = range;
        this.hasDefault = hasDefault ? 1 : 0;
        this.suggestValue = suggestValue + "";
        this.defaultValue = defaultValue + "";
        this.value = value + "";
    }

    /**
     * Integers have no decimal point, so 3 becomes "3", unlike in the float constructor.
     */
    public RemoteParamsValue(int type, String range, boolean hasDefault, int suggestValue,
                             int defaultValue, int value) {
        this.type = type;
        this.range = range;
        this.hasDefault = hasDefault ? 1 : 0;
        this.suggestValue = suggestValue + "";
        this.defaultValue = defaultValue + "";
        this.value = value + "";
    }

    public RemoteParamsValue(int type, String range, boolean hasDefault, String suggestValue,
                             String defaultValue, String value) {
        this.type = type;
        this.range = range;
        this.hasDefault = hasDefault ? 1 : 0;
        this.suggestValue = suggestValue;
        this.defaultValue = defaultValue;
        this.value = value;
    }

    /**
     * Booleans are stored as "1" or "0", the same encoding as hasDefault.
     */
    public RemoteParamsValue(int type, String range, boolean hasDefault, boolean suggestValue,
                             boolean defaultValue, boolean value) {
        this.type = type;
        this.range = range;
        this.hasDefault = hasDefault ? 1 : 0;
        this.suggestValue = suggestValue ? "1" : "0";
        this.defaultValue = defaultValue ? "1" : "0";
        this.value = value ? "1" : "0";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getHasDefault() {
        return hasDefault;
    }

    public void setHasDefault(int hasDefault) {
        this.hasDefault = hasDefault;
    }

    public String getSuggestValue() {
        return suggestValue;
    }

    public void setSuggestValue(String suggestValue) {
        this.suggestValue = suggestValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the live list, so a caller's changes alter this object; addOptions appends without
     * checking for duplicates.
     */
    public List<ParamsOption> getOptions() {
        return options;
    }

    public void addOptions(ParamsOption option) {
        options.add(option);
    }

    public int getIsAllowAll() {
        return isAllowAll;
    }

    public void setIsAllowAll(int isAllowAll) {
        this.isAllowAll = isAllowAll;
    }

    @Override
    public String
    toString() {
        return "RemoteParamsValue{" +
                "type=" + type +
                ", range='" + range + '\'' +
                ", hasDefault=" + hasDefault +
                ", suggestValue='" + suggestValue + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", value='" + value + '\'' +
                ", isAllowAll=" + isAllowAll +
                '}';
    }

    /**
     * A label and its value, with numeric values turned into text the same way as in the outer
     * constructors.
     */
    public static class ParamsOption {
        public String label;
        public String value;

        public ParamsOption(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public ParamsOption(String label, float value) {
            this.label = label;
            this.value = value + "";
        }

        public ParamsOption(String label, int value) {
            this.label = label;
            this.value = value + "";
        }

        @Override
        public String toString() {
            return "ParamsOption{" +
                    "label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
