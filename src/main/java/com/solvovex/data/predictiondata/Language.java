/*
 * Gson-mapped holder for one language entry: a code string, a list of Layer objects, an Integer
 * hasInfo value and an Info object. Each field is bound to the JSON key of the same name, and
 * @Expose keeps it included when Gson is set to exclude unannotated fields.
 */
package com.solvovex.data.predictiondata;

import com.solvovex.data.Layer;
import com.solvovex.data.mixedlayers.Info;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Language {

    @SerializedName("code")    @Expose   private String code;
    /**
     * Stays null when the JSON has no layers key, so callers must check it before iterating.
     */
    @SerializedName("layers")  @Expose   private List<Layer> layers = null;
    @SerializedName("hasInfo") @Expose   private Integer hasInfo;
    @SerializedName("info")    @Expose   private Info info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Layer> getLayers() {
        return this.layers;
    }

    /**
     * Returns the same list reference as getLayers, with no filtering or conversion.
     */
    public List<Layer> getTypedLayers() {
        return this.layers;
    }

    public void setLayers(List<Layer> layers) {
        this.layers = layers;
    }

    public Integer getHasInfo() {
        return hasInfo;
    }

    public void setHasInfo(Integer hasInfo) {
        this.hasInfo = hasInfo;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "Language{" + "'code='" + code + '\'' +
                ", Layers=" + layers + '\'' +
                ", hasInfo=" + hasInfo + '\'' +
                ", info=" + info + '\'' + "}";
    }
}
