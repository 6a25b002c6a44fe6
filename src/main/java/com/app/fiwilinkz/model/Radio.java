/*
 * Holds a station's nine string fields, all set through setters: MainActivity fills them from the
 * server's JSON, and the user's streams are filled from the database. Nothing sets defaults, so
 * any field may be null. To travel in an intent or in saved state, writeToParcel writes the fields
 * in one fixed order and CREATOR reads them back in the same order through the Parcel constructor.
 */
package com.app.fiwilinkz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio station, or a stream the user added. Parcelable so a list of them can be handed to
 * PlayerActivity in an intent and kept in its saved state.
 */
public class Radio implements Parcelable {
    private String stationID;
    private String countryID;
    private String stationName;
    private String description;
    private String rating;
    private String rank;
    private String medialLink;
    private String encoding;
    private String picture;

    /**
     * The JSON parsing and the tests build an empty Radio and fill it with setters.
     */
    public Radio() {
    }

    /**
     * Reads must follow writeToParcel's order field for field: Parcel strings carry no names, so
     * swapping two lines here would silently swap their values.
     */
    protected Radio(Parcel in) {
        stationID = in.readString();
        countryID = in.readString();
        stationName = in.readString();
        description = in.readString();
        rating = in.readString();
        rank = in.readString();
        medialLink = in.readString();
        encoding = in.readString();
        picture = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; getParcelableArrayListExtra uses it to rebuild each
     * Radio.
     */
    public static final Creator<Radio> CREATOR = new Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; writeString accepts null, so unset fields
        // come back as null.
        dest.writeString(stationID);
        dest.writeString(countryID);
        dest.writeString(stationName);
        dest.writeString(description);
        dest.writeString(rating);
        dest.writeString(rank);
        dest.writeString(medialLink);
        dest.writeString(encoding);
        dest.writeString(picture);
    }

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getMedialLink() {
        return medialLink;
    }

    public void setMedialLink(String medialLink) {
        this.medialLink = medialLink;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
