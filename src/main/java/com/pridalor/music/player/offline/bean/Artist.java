/*
 * Two public mutable strings; ArtistFragment sends both as intent extras.
 */
package com.pridalor.music.player.offline.bean;

public final class Artist {

    public String id;

    public String name;

}
