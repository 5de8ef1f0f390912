/*
 * Four public mutable strings for one album; AlbumFragment sends id and name onward.
 */
package com.pridalor.music.player.offline.bean;

public final class Album {

    public String id;

    public String name;

    public String author;

    public String pic;

}
