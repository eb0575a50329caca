/*
 * Gson model of a geolocation reply that keeps only "country_code", mapped to countryCode. Gson
 * ignores every other key in the reply.
 */
package com.solvovex.geolocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreegeoipResponse {

    @SerializedName("country_code") @Expose private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return "FreegeoipResponse{" +
                "countryCode='" + countryCode + '\'' +
                '}';
    }
}
