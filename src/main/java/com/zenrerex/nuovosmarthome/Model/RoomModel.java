/*
 * A room's sk, name and image URL, all fixed at construction; only the name and image URL can be
 * read back, because sk has no getter.
 */
package com.zenrerex.nuovosmarthome.Model;

/**
 * One room of a property, as EditActivity lists it.
 */
public class RoomModel {
    private String sk;
    private String name;
    private String imageUrl;

    public RoomModel(String sk, String name, String imageUrl) {
        this.sk = sk;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
