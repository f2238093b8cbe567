/*
 * Two strings for one camera, set once in the constructor and only read back through the getters;
 * nothing checks them for null.
 */
package com.zenrerex.nuovosmarthome.Model;

/**
 * The two stream URLs of one camera.
 */
public class CameraViewModel {
    private String view1;
    private String view2;

    public CameraViewModel(String view1, String view2) {
        this.view1 = view1;
        this.view2 = view2;
    }

    public String getView1() {
        return view1;
    }

    public String getView2() {
        return view2;
    }
}
