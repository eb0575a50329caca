/*
 * Gson model of a shared artwork with its "id" and "name". Both are strings that stay null when
 * their key is absent.
 */
package com.solvovex.data.sharedartworkdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Artwork {

    @SerializedName("id") @Expose private String id;
    @SerializedName("name") @Expose private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // An absent field prints inside quotes, as name='null'.
        return "Artwork{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
