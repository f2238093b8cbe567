/*
 * Holds the data for a pair of blinds driven by one device: a shared device id plus, for each of
 * the two blinds, its sk, image, id, name and room sk. It only stores and returns values; nothing
 * is validated or derived, so any argument, including null, is kept as given.
 */
package com.zenrerex.nuovosmarthome.Model;

/**
 * Fields come in First/Second pairs. Code that handles one blind should use only that side's
 * accessors, because nothing checks the two sides against each other.
 */
public class BlindsModel {
    private String blindFirstRoomSk;
    private String blindSecondRoomSk;
    private String blindFirstSk;
    private String blindSecondSk;
    private String blindFirstImage;
    private String blindSecondImage;
    /**
     * The only value shared by both blinds; every other field exists once per blind.
     */
    private String blindDeviceId;
    private String blindFirstId;
    private String blindSecondId;
    private String blindFirstName;
    private String blindSecondName;

    /**
     * The parameter order differs from the field order: the two room sks come last, after the
     * names. Passing them first would silently swap room sks with blind sks, since all the
     * parameters are Strings.
     */
    public BlindsModel(String blindFirstSk, String blindSecondSk, String blindFirstImage, String blindSecondImage, String blindDeviceId, String blindFirstId, String blindSecondId, String blindFirstName, String blindSecondName, String blindFirstRoomSk, String blindSecondRoomSk) {
        this.blindFirstSk = blindFirstSk;
        this.blindSecondSk = blindSecondSk;
        this.blindFirstImage = blindFirstImage;
        this.blindSecondImage = blindSecondImage;
        this.blindDeviceId = blindDeviceId;
        this.blindFirstId = blindFirstId;
        this.blindSecondId = blindSecondId;
        this.blindFirstName = blindFirstName;
        this.blindSecondName = blindSecondName;
        this.blindFirstRoomSk = blindFirstRoomSk;
        this.blindSecondRoomSk = blindSecondRoomSk;
    }

    public String getBlindFirstRoomSk() {
        return blindFirstRoomSk;
    }

    /**
     * Each setter replaces one value in place. Instances are mutable, so a change is visible to
     * every holder of the same reference.
     */
    public void setBlindFirstRoomSk(String blindFirstRoomSk) {
        this.blindFirstRoomSk = blindFirstRoomSk;
    }

    public String getBlindSecondRoomSk() {
        return blindSecondRoomSk;
    }

    public void setBlindSecondRoomSk(String blindSecondRoomSk) {
        this.blindSecondRoomSk = blindSecondRoomSk;
    }

    public String getBlindFirstSk() {
        return blindFirstSk;
    }

    public void setBlindFirstSk(String blindFirstSk) {
        this.blindFirstSk = blindFirstSk;
    }

    public String getBlindSecondSk() {
        return blindSecondSk;
    }

    public void setBlindSecondSk(String blindSecondSk) {
        this.blindSecondSk = blindSecondSk;
    }

    public String getBlindFirstImage() {
        return blindFirstImage;
    }

    public void setBlindFirstImage(String blindFirstImage) {
        this.blindFirstImage = blindFirstImage;
    }

    public String getBlindSecondImage() {
        return blindSecondImage;
    }

    public void setBlindSecondImage(String blindSecondImage) {
        this.blindSecondImage = blindSecondImage;
    }

    public String getBlindDeviceId() {
        return blindDeviceId;
    }

    public void setBlindDeviceId(String blindDeviceId) {
        this.blindDeviceId = blindDeviceId;
    }

    public String getBlindFirstId() {
        return blindFirstId;
    }

    public void setBlindFirstId(String blindFirstId) {
        this.blindFirstId = blindFirstId;
    }

    public String getBlindSecondId() {
        return blindSecondId;
    }

    public void setBlindSecondId(String blindSecondId) {
        this.blindSecondId = blindSecondId;
    }

    public String getBlindFirstName() {
        return blindFirstName;
    }

    public void setBlindFirstName(String blindFirstName) {
        this.blindFirstName = blindFirstName;
    }

    public String getBlindSecondName() {
        return blindSecondName;
    }

    public void setBlindSecondName(String blindSecondName) {
        this.blindSecondName = blindSecondName;
    }
}
