/*
 * Gson model of an artist's links, read from the keys website, instagram, facebook and twitter.
 * Each is a plain string that stays null when its key is missing.
 */
package com.solvovex.data.artistprofiledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Social {

    @SerializedName("website") @Expose private String website;
    @SerializedName("instagram") @Expose private String instagram;
    @SerializedName("facebook") @Expose private String facebook;
    @SerializedName("twitter") @Expose private String twitter;

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    @Override
    public String toString() {
        // A missing link prints inside quotes as twitter='null', so in logs an absent value looks
        // the same as the text null.
        return "Social{" +
                "website='" + website + '\'' +
                ", instagram='" + instagram + '\'' +
                ", facebook='" + facebook + '\'' +
                ", twitter='" + twitter + '\'' +
                '}';
    }
}
