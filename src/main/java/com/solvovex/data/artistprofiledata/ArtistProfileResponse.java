/*
 * Gson model of the artist profile reply: the artist under "artist" and the video list under
 * "data". ArtistProfileActivity reads both in showProfile.
 */
package com.solvovex.data.artistprofiledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistProfileResponse {

    @SerializedName("artist") @Expose private Artist artist;
    /**
     * A missing "data" key keeps this empty list. An explicit null in the reply makes Gson set the
     * field to null.
     */
    @SerializedName("data") @Expose private ArrayList<Datum> data = new ArrayList<>();

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public ArrayList<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ArtistProfileResponse{" +
                "artist=" + artist +
                ", data=" + data +
                '}';
    }
}
