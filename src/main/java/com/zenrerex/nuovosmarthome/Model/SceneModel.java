/*
 * Carries one scene as a row for the scene and scheduling screens: scene identity and name, an
 * optional image, per-appliance fields, a selection flag and scheduler settings. Each constructor
 * fills a different subset, and whatever it skips stays at the Java default (null, false or 0)
 * until a setter is called. The first constructor suits a scene with an image, the second a bare
 * scene, and the third a scene with its schedule. All three store their status argument in
 * currentValue, so the scene's status and an appliance value share one field.
 */
package com.zenrerex.nuovosmarthome.Model;

public class SceneModel {
    private String sceneSk;
    private String sceneName;

    private String applianceId;
    private String hubId;
    private String applianceSk;
    private String deviceType;
    private int currentValue;
    private String deviceId;

    /**
     * No constructor sets this, so every new instance starts unselected until setSelected is
     * called.
     */
    private boolean selected;
    private String image_url;

    // schedular paramters
    private String schedularSk;
    private boolean active;
    private String startTime;
    private String endTime;
    private boolean repeat;
    private String repeatDay;
    private String entityType;
    /**
     * Primitive int, although the constructors and getSceneId use Integer, so a null sceneId
     * argument throws NullPointerException while it is unboxed.
     */
    private int sceneId;

    /**
     * For example, SceneModel(5, "sk", "Night", 1, url) leaves every appliance field and scheduler
     * field unset, and getCurrentValue() returns 1.
     */
    public SceneModel(Integer sceneId, String sceneSk, String sceneName, int sceneStatus, String image_url) {
        this.sceneId = sceneId;
        this.sceneSk = sceneSk;
        this.sceneName = sceneName;
        this.currentValue = sceneStatus;
        this.image_url = image_url;
    }
    public SceneModel(String sceneSk, String sceneName,Integer sceneId, int status) {
        this.sceneSk = sceneSk;
        this.sceneName = sceneName;
        this.sceneId = sceneId;
        this.currentValue = status;
    }

    /**
     * This is the only constructor that fills the scheduler fields, and it leaves image_url and
     * the appliance fields null.
     */
    public SceneModel(String sceneSk, String sceneName,Integer sceneId, Integer current_value,String schedularSk, boolean active, String startTime,String endTime,boolean repeat,String repeatDay,String entityType) {
        this.sceneSk = sceneSk;
        this.sceneName = sceneName;
        this.sceneId = sceneId;
        this.currentValue = current_value;
        this.schedularSk = schedularSk;
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeat = repeat;
        this.repeatDay = repeatDay;
        this.entityType = entityType;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * This overloads setCurrentValue(Integer) below. An int argument picks this version, and a
     * boxed Integer picks the other one, which throws NullPointerException when given null.
     */
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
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

    /**
     * This overloads setSceneId(Integer). A null argument can only match the Integer version, and
     * that version fails while unboxing.
     */
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSchedularSk() {
        return schedularSk;
    }

    public void setSchedularSk(String schedularSk) {
        this.schedularSk = schedularSk;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneSk() {
        return sceneSk;
    }

    public void setSceneSk(String sceneSk) {
        this.sceneSk = sceneSk;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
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
     * Returns the status given to whichever constructor was used, unless a setter has changed it
     * since.
     */
    public Integer getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Integer currentValue) {
        this.currentValue = currentValue;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
