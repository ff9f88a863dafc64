package com.zalralor.model.client;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A player of the roster, as the backend's JSON gives it. */
public class Player implements Serializable {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("role")
    private String role;
    @SerializedName("image")
    private String image;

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
}
