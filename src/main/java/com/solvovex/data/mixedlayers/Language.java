/*
 * Groups the layer list and the optional info for one language code, as Gson reads them from JSON.
 * MixedTypeMetadata keeps these objects in a map and a list, and matches their codes against the
 * device language when it picks content.
 */
package com.solvovex.data.mixedlayers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Language {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("layers")
    @Expose
    private List<TypedLayer> layers = null;
    @SerializedName("hasInfo")
    @Expose
    private Integer hasInfo;
    @SerializedName("info")
    @Expose
    private com.solvovex.data.Info info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<TypedLayer> getLayers() {
        return layers;
    }

    public List<TypedLayer> getTypedLayers() {
        return layers;
    }

    public void setLayers(List<TypedLayer> layers) {
        this.layers = layers;
    }

    public Integer getHasInfo() {
        return hasInfo;
    }

    public void setHasInfo(Integer hasInfo) {
        this.hasInfo = hasInfo;
    }

    public com.solvovex.data.Info getInfo() {
        return info;
    }

    public void setInfo(com.solvovex.data.Info info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "Language{" +
                "'code='" + code + '\'' +
                ", typedLayers=" + layers + '\'' +
                ", hasInfo=" + hasInfo + '\'' +
                ", info=" + info + '\'' +
                '}';
    }

}
