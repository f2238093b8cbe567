/*
 * Holds one appliance's settings inside a scene: its identifiers for the appliance, hub and
 * device, its type and name, and one integer current value. The constructor fills every field at
 * once, and the setters change single fields afterwards.
 */
package com.zenrerex.nuovosmarthome.Model;

public class SceneAppliancesModel {
    private String applianceId;
    private String hubId;
    private String applianceSk;
    private String deviceType;
    /**
     * Kept as a primitive int, so it is never null inside the object, while the accessors below
     * expose it as Integer.
     */
    private int currentValue;
    private String deviceId;
    private String applianceName;

    public SceneAppliancesModel(String applianceId, String hubId, String applianceSk, String deviceType, int currentValue, String deviceId, String applianceName) {
        this.applianceId = applianceId;
        this.hubId = hubId;
        this.applianceSk = applianceSk;
        this.deviceType = deviceType;
        this.currentValue = currentValue;
        this.deviceId = deviceId;
        this.applianceName = applianceName;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public String getApplianceSk() {
        return applianceSk;
    }

    public void setApplianceSk(String applianceSk) {
        this.applianceSk = applianceSk;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The int is boxed on return, so callers always get a non-null Integer.
     */
    public Integer getCurrentValue() {
        return currentValue;
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setCurrentValue(Integer currentValue) {
        this.currentValue = currentValue;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
