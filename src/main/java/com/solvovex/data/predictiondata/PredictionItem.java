/*
 * Gson model holding one "fileName". It declares a one-argument constructor and no no-arg one, so
 * Gson creates instances without running a constructor.
 */
package com.solvovex.data.predictiondata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PredictionItem {

    @SerializedName("fileName") @Expose private String fileName;

    public PredictionItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "PredictionItem{" +
                "fileName='" + fileName + '\'' +
                '}';
    }
}
