/*
 * Mutable song record with six public strings that can travel in an Android Parcel. writeToParcel,
 * the Parcel constructor and readFromParcel all use the order id, title, author, pic, url, lrc,
 * which is not the declaration order. Changing the order in one of them requires the same change
 * in the other two.
 */
package com.pridalor.music.player.offline.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class Music implements Parcelable {

    public String id;

    public String author;

    public String title;

    public String lrc;

    public String pic;

    public String url;

    @Override
    public String toString() {
        return "Music{" +
                "id='" + id + '\'' +
                ", author='" + author + '\'' +
                ", title='" + title + '\'' +
                ", lrc='" + lrc + '\'' +
                ", pic='" + pic + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public Music() {}

    /**
     * Parcel stores no field names, so a read order that differs from writeToParcel would put
     * values into the wrong fields.
     */
    protected Music(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        pic = in.readString();
        url = in.readString();
        lrc = in.readString();
    }

    /**
     * Android looks up this static field to rebuild Music objects and arrays from a Parcel.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(lrc);
    }

    /**
     * Refills this existing instance, reading in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        author = parcel.readString();
        pic = parcel.readString();
        url = parcel.readString();
        lrc = parcel.readString();
    }

    @Override
    public Music clone() {
        Music newMusic = new Music();
        newMusic.id = id;
        newMusic.title = title;
        newMusic.author = author;
        newMusic.pic = pic;
        newMusic.url = url;
        newMusic.lrc = lrc;
        return newMusic;
    }
}
