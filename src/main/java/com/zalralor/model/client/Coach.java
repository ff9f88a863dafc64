package com.zalralor.model.client;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A coach of the roster, as the backend's JSON gives it. */
public class Coach implements Serializable {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("role")
    private String role;
    @SerializedName("image")
    private String image;
    @SerializedName("bio")
    private String bio;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRole() {
        return role;
    }

    public String getImage() {
        return image;
    }

    public String getBio() {
        return bio;
    }
}
