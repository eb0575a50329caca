/*
 * Gson reads the JSON "country" field of a response into this single-field object, which offers a
 * getter, a setter and a toString that shows the value.
 */
package com.solvovex.geolocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpinfoResponse {

    @SerializedName("country") @Expose private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "IpinfoResponse{" +
                "country='" + country + '\'' +
                '}';
    }
}
