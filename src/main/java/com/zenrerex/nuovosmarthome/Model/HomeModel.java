/*
 * Holds one appliance as a home screen item: name, code, image and image URL, two separate type
 * strings, routing ids, room and property sks, current value and a selection flag. A single
 * constructor sets every value except selected, which starts false and changes only through its
 * setter.
 */
package com.zenrerex.nuovosmarthome.Model;

public class HomeModel {
    private String applianceImage;
    private String applianceName;
    private String applianceCode;
    /**
     * Kept apart from deviceType; the constructor takes both, and nothing links or compares them.
     */
    private String applianceType;
    private int currentValue;
    private String applianceSk;
    private String roomSk;
    /**
     * Stored separately from applianceImage; the constructor sets both and the getters return them
     * unchanged.
     */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Declared after the first accessors, which is allowed in Java; the deviceType getter above
     * already reads this field.
     */
    private String deviceType;
    private String deviceId;
    private String propertySk;
    private String hubId;
    private boolean selected;

    /**
     * In this argument order, roomSk comes before propertySk and hubId, and currentValue sits
     * between hubId and applianceSk. Positional calls must follow this order, not the field order.
     */
    public HomeModel(String applianceImage, String applianceName, String applianceCode, String applianceType, String deviceType, String deviceId, String roomSk, String propertySk, String hubId, int currentValue , String applianceSk,String imageUrl) {
        this.applianceImage = applianceImage;
        this.applianceName = applianceName;
        this.applianceCode = applianceCode;
        this.applianceType = applianceType;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.roomSk = roomSk;
        this.propertySk = propertySk;
        this.hubId = hubId;
        this.currentValue = currentValue;
        this.applianceSk = applianceSk;
        this.imageUrl = imageUrl;
    }

    public String getApplianceImage() {
        return applianceImage;
    }

    public void setApplianceImage(String applianceImage) {
        this.applianceImage = applianceImage;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getApplianceCode() {
        return applianceCode;
    }

    public void setApplianceCode(String applianceCode) {
        this.applianceCode = applianceCode;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public String getRoomSk() {
        return roomSk;
    }

    public void setRoomSk(String roomSk) {
        this.roomSk = roomSk;
    }

    public String getPropertySk() {
        return propertySk;
    }

    public void setPropertySk(String propertySk) {
        this.propertySk = propertySk;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApplianceSk() {
        return applianceSk;
    }

    public void setApplianceSk(String applianceSk) {
        this.applianceSk = applianceSk;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only way to set selected, since the constructor does not take it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
