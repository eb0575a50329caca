/*
 * Describes the artist and artwork behind a piece of content: names, a description, a website and,
 * for each of three social services, a profile link and an account id. Gson fills and writes it by
 * reflection using the keys in @SerializedName, and @Keep stops code shrinking from renaming the
 * fields that this lookup depends on. VideoMetadata and Language each hold one.
 * VideoMetadata.getLocalizedInfo picks which one applies for the device language.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Info {

    /**
     * Every field is a nullable String that stays null when its key is absent from the JSON, so
     * callers must check before using any of them.
     */
    @SerializedName("artistName")
    @Expose
    private String artistName;

    @SerializedName("artworkName")
    @Expose
    private String artworkName;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("websiteLink")
    @Expose
    private String websiteLink;

    /**
     * Each social service contributes a pair: a full profile link and a separate id. The two are
     * independent fields, so either can be present without the other.
     */
    @SerializedName("facebookProfileLink")
    @Expose
    private String facebookProfileLink;

    @SerializedName("facebookId")
    @Expose
    private String facebookId;

    @SerializedName("instagramProfileLink")
    @Expose
    private String instagramProfileLink;

    @SerializedName("instagramId")
    @Expose
    private String instagramId;

    @SerializedName("twitterProfileLink")
    @Expose
    private String twitterProfileLink;

    @SerializedName("twitterId")
    @Expose
    private String twitterId;

    /**
     * Accessors store and return references as they are, with no validation or trimming.
     */
    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtworkName() {
        return artworkName;
    }

    public void setArtworkName(String artworkName) {
        this.artworkName = artworkName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public String getFacebookProfileLink() {
        return facebookProfileLink;
    }

    public void setFacebookProfileLink(String facebookProfileLink) {
        this.facebookProfileLink = facebookProfileLink;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getInstagramProfileLink() {
        return instagramProfileLink;
    }

    public void setInstagramProfileLink(String instagramProfileLink) {
        this.instagramProfileLink = instagramProfileLink;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getTwitterProfileLink() {
        return twitterProfileLink;
    }

    public void setTwitterProfileLink(String twitterProfileLink) {
        this.twitterProfileLink = twitterProfileLink;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    /**
     * Prints every field in declaration order and quotes each value, so a missing one appears as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Info{" +
                "artistName='" + artistName + '\'' +
                ", artworkName='" + artworkName + '\'' +
                ", description='" + description + '\'' +
                ", websiteLink='" + websiteLink + '\'' +
                ", facebookProfileLink='" + facebookProfileLink + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", instagramProfileLink='" + instagramProfileLink + '\'' +
                ", instagramId='" + instagramId + '\'' +
                ", twitterProfileLink='" + twitterProfileLink + '\'' +
                ", twitterId='" + twitterId + '\'' +
                '}';
    }
}
