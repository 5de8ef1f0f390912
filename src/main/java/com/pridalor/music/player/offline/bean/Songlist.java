/*
 * Id and title of one song list; SongFragment passes the chosen list's id to PlayerDataStore.
 */
package com.pridalor.music.player.offline.bean;

public final class Songlist {

    public String id;

    public String title;

    @Override
    public String toString() {
        return "Songlist{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
