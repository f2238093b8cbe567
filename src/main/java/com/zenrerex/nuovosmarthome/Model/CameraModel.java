/*
 * Holds a camera's name, image URL and sk together with a CameraViewModel instance; all four can
 * be changed after construction.
 */
package com.zenrerex.nuovosmarthome.Model;

public class CameraModel {
    private String name;
    private String sk;
    private String imageurl;
    private CameraViewModel cameraViewModel;

    /**
     * Arguments arrive as name, image URL, then sk, which differs from the field order. The view
     * model is kept by reference.
     */
    public CameraModel(String name, String imageurl, String sk, CameraViewModel cameraViewModel) {
        this.name = name;
        this.imageurl = imageurl;
        this.sk = sk;
        this.cameraViewModel = cameraViewModel;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public CameraViewModel getCameraViewModel() {
        return cameraViewModel;
    }

    public void setCameraViewModel(CameraViewModel cameraViewModel) {
        this.cameraViewModel = cameraViewModel;
    }
}
