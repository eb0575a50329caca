/*
 * Holds one artist's profile as Gson reads it from JSON, with each field bound to its JSON key by
 * @SerializedName and marked @Expose. The getters and setters store and return values unchanged,
 * with no checks. toString prints every field, including the nested Social object, for logging.
 */
package com.solvovex.data.artistprofiledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Artist {

    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("social")
    @Expose
    private Social social;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("description")
    @Expose
    private String description;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Social getSocial() {
        return social;
    }

    public void setSocial(Social social) {
        this.social = social;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the text "null", so a missing display name prints
        // as displayName='null'.
        return "Artist{" +
                "displayName='" + displayName + '\'' +
                ", social=" + social +
                ", filename='" + filename + '\'' +
                ", id='" + id + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
