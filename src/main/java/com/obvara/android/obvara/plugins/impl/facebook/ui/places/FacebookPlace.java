/*
 * Holds a check-in place: an id and a name fixed at construction, and an optional address, photo
 * URL and coordinates set later through setters. It is copied with clone and passed between
 * components as a Parcelable. writeToParcel and CREATOR use the same order: id, name, address,
 * photoURL, latitude, longitude.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui.places;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook place to check in at: id, name, address, photo URL and, when known, its
 * coordinates (null otherwise).
 */
public class FacebookPlace implements Parcelable, Cloneable {
    private final String id;
    private final String name;
    private String address;
    private String photoURL;
    /**
     * Stays null until its setter is called, and the getter then returns null. A caller that
     * unboxes the result into a double gets a NullPointerException.
     */
    private Double locationLatitude;
    private Double locationLongitude;

    public FacebookPlace(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    /**
     * The primitive argument is autoboxed, so this setter can fill the field but cannot set it
     * back to null.
     */
    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    @Override
    public FacebookPlace clone() {
        try {
            // This is a shallow copy, but every field is a String or a Double, both immutable, so
            // calling a setter on the copy leaves the original unchanged.
            return (FacebookPlace) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable; the AssertionError
            // marks that.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(photoURL);
        // writeValue is used rather than writeDouble because it writes a type tag with the value,
        // so a null coordinate survives the round trip.
        dest.writeValue(locationLatitude);
        dest.writeValue(locationLongitude);
    }

    public static final Creator<FacebookPlace> CREATOR = new Creator<FacebookPlace>() {
        @Override
        public FacebookPlace createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the id is read before the name, matching
            // the write order.
            FacebookPlace place = new FacebookPlace(source.readString(), source.readString());
            place.address = source.readString();
            place.photoURL = source.readString();
            // A null class loader is enough for Double, a built-in type. readValue returns null
            // where null was written.
            place.locationLatitude = (Double) source.readValue(null);
            place.locationLongitude = (Double) source.readValue(null);
            return place;
        }

        @Override
        public FacebookPlace[] newArray(int size) {
            return new FacebookPlace[size];
        }
    };
}
