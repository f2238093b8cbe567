/*
 * Carries one appliance's identity, routing ids, selection flag, current value and scheduling
 * details as a mutable bean. Its five constructors each fill a different subset of fields and
 * leave the rest at Java defaults, so which getters return real data depends on the constructor
 * used. SceneEditAdapter reads the type, ids, sk, current value and selection from it. It writes
 * the selection and current value back as the user edits a row.
 */
package com.zenrerex.nuovosmarthome.Model;

public class ConfigureDeviceModel {
    private String applianceImage;
    private String applianceName;
    private String applianceCode;
    private String deviceId;
    private String hubId;
    private String deviceType;
    private String propertySk;
    private String roomSk;
    /**
     * False unless the second or third constructor sets it; SceneEditAdapter changes it from the
     * row checkbox.
     */
    private boolean isSelected;
    /**
     * For "DMR" rows this is the slider level. For "BTN" rows, 9 means on and 0 means off;
     * SceneEditAdapter both reads and writes these values.
     */
    private int currentValue;
    private String applianceSk;
    /**
     * The fields from here to entityType are filled only by the twelve-argument constructor or by
     * their setters; otherwise they stay null or false.
     */
    private String schedularSk;
    private boolean isActive;
    private String startTime;
    private String endTime;
    private boolean repeat;
    private String repeatDay;
    private String entityType;
    /**
     * Omits isSelected and applianceSk, so they start as false and null.
     */
    public ConfigureDeviceModel(String applianceImage, String applianceName, String applianceCode, String deviceId, String hubId, String deviceType, String propertySk, String roomSk, int currentValue) {
        this.applianceImage = applianceImage;
        this.applianceName = applianceName;
        this.applianceCode = applianceCode;
        this.deviceId = deviceId;
        this.hubId = hubId;
        this.deviceType = deviceType;
        this.propertySk = propertySk;
        this.roomSk = roomSk;
        this.currentValue = currentValue;
    }

    /**
     * The only constructor that sets every identity and location field together with the selection
     * flag and sk.
     */
    public ConfigureDeviceModel(String applianceImage, String applianceName, String applianceCode, String deviceId, String hubId, String deviceType, String propertySk, String roomSk, int currentValue, boolean isSelected, String applianceSk) {
        this.applianceImage = applianceImage;
        this.applianceName = applianceName;
        this.applianceCode = applianceCode;
        this.deviceId = deviceId;
        this.hubId = hubId;
        this.deviceType = deviceType;
        this.propertySk = propertySk;
        this.roomSk = roomSk;
        this.isSelected = isSelected;
        this.currentValue = currentValue;
        this.applianceSk = applianceSk;
    }

    /**
     * Same as the previous constructor without propertySk and roomSk, which stay null.
     */
    public ConfigureDeviceModel(String applianceImage, String applianceName, String applianceCode, String deviceId, String hubId, String deviceType,int currentValue, boolean isSelected,  String applianceSk) {
        this.applianceImage = applianceImage;
        this.applianceName = applianceName;
        this.applianceCode = applianceCode;
        this.deviceId = deviceId;
        this.hubId = hubId;
        this.deviceType = deviceType;
        this.isSelected = isSelected;
        this.currentValue = currentValue;
        this.applianceSk = applianceSk;
    }

    /**
     * The parameter names map onto different fields: appliance_id becomes applianceCode and
     * appliance_type becomes deviceType. Image, device id, hub id and the property and room sks
     * stay null, and selection stays false.
     */
    public ConfigureDeviceModel(String appliance_sk, String appliance_name, String appliance_id, String appliance_type, int current_value) {
        this.applianceSk = appliance_sk;
        this.applianceName = appliance_name;
        this.applianceCode = appliance_id;
        this.deviceType = appliance_type;
        this.currentValue = current_value;
    }
    /**
     * Adds the scheduling fields to the previous form; image, device id, hub id and the location
     * sks still stay null.
     */
    public ConfigureDeviceModel(String appliance_sk, String appliance_name, String appliance_id, String appliance_type, int current_value, String schedular_sk, boolean is_active, String start_time, String end_time, boolean repeat, String repeat_day, String entity_type) {
        this.applianceSk = appliance_sk;
        this.applianceName = appliance_name;
        this.applianceCode = appliance_id;
        this.deviceType = appliance_type;
        this.currentValue = current_value;
        this.schedularSk = schedular_sk;
        this.isActive = is_active;
        this.startTime = start_time;
        this.endTime = end_time;
        this.repeat = repeat;
        this.repeatDay = repeat_day;
        this.entityType = entity_type;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRepeatDay() {
        return repeatDay;
    }

    public void setRepeatDay(String repeatDay) {
        this.repeatDay = repeatDay;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Assigns the isActive field directly; the setter name drops the "is" prefix that the field
     * and getter share.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public String getSchedularSk() {
        return schedularSk;
    }

    public void setSchedularSk(String schedularSk) {
        this.schedularSk = schedularSk;
    }

    public String getApplianceSk() {
        return applianceSk;
    }

    public void setApplianceSk(String applianceSk) {
        this.applianceSk = applianceSk;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPropertySk() {
        return propertySk;
    }

    public void setPropertySk(String propertySk) {
        this.propertySk = propertySk;
    }

    public String getRoomSk() {
        return roomSk;
    }

    public void setRoomSk(String roomSk) {
        this.roomSk = roomSk;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
