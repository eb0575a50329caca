/*
 * Gson-mapped metadata record: integer values for headphone use, minimum content version, extended
 * tracking, width and height, plus a map of Language entries. Gson fills each field from the
 * matching JSON key. toString prints every field and expands each Language through its own
 * toString.
 */
package com.solvovex.data.predictiondata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PredictionMetadata {

    /**
     * These are boxed Integer, not int, so a key missing from the JSON leaves null, and unboxing
     * that null into an int throws NullPointerException.
     */
    @SerializedName("useHeadphones") @Expose private Integer useHeadphones;
    @SerializedName("minContentVersion") @Expose private Integer minContentVersion;
    @SerializedName("extendedTracking") @Expose private Integer extendedTracking;
    @SerializedName("width") @Expose private Integer width;
    @SerializedName("height") @Expose private Integer height;
    /**
     * Keyed by the member names of the JSON object and null when the key is absent. Nothing here
     * checks the map key against each Language's own code.
     */
    @SerializedName("languages") @Expose private HashMap<String, Language> languages = null;

    public Integer getUseHeadphones() {
        return useHeadphones;
    }

    public void setUseHeadphones(Integer useHeadphones) {
        this.useHeadphones = useHeadphones;
    }

    public Integer getMinContentVersion() {
        return minContentVersion;
    }

    public void setMinContentVersion(Integer minContentVersion) {
        this.minContentVersion = minContentVersion;
    }

    public Integer getExtendedTracking() {
        return extendedTracking;
    }

    public void setExtendedTracking(Integer extendedTracking) {
        this.extendedTracking = extendedTracking;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public HashMap<String, Language> getLanguages() {
        return languages;
    }

    public void setLanguages(HashMap<String, Language> languages) {
        this.languages = languages;
    }

    @Override
    public String toString() {
        return "PredictionMetadata{" +
                "useHeadphones=" + useHeadphones +
                ", minContentVersion=" + minContentVersion +
                ", extendedTracking=" + extendedTracking +
                ", width=" + width +
                ", height=" + height +
                ", languages=" + languages +
                '}';
    }
}
