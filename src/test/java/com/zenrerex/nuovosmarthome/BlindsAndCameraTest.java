/*
 * Covers the blinds list with its add flow, and the camera grid with its player screen. Adding a
 * blind goes from BlindsActivity's FAB to SetBlinds, which stores the device type blind, then
 * through AddRoomActivity, whose submit posts set_blinds with the scanned code and returns to
 * BlindsActivity. Camera tests reach TestCamera through openCamera and then drive view switching,
 * play and pause, the footer's delayed hide and the up arrow. Snapshot and record are followed
 * until they reach native code, which throws UnsatisfiedLinkError here because no native library
 * is loaded.
 */
package com.zenrerex.nuovosmarthome;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.VideoView;

import com.zenrerex.nuovosmarthome.Activity.AddProperty;
import com.zenrerex.nuovosmarthome.Activity.AddRoomActivity;
import com.zenrerex.nuovosmarthome.Activity.BlindsActivity;
import com.zenrerex.nuovosmarthome.Activity.CameraGridActivity;
import com.zenrerex.nuovosmarthome.Activity.SetBlinds;
import com.zenrerex.nuovosmarthome.Activity.TestCamera;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlindsAndCameraTest extends AppTest {

    @Test
    public void blindsAreListedByRoomAndNewOnesAddedThroughTheRoomPicker() throws Exception {
        logIn();
        BlindsActivity blinds = open(BlindsActivity.class);
        ExpandableListView list = blinds.findViewById(R.id.listView);
        // The right blind and the device code are looked up inside the row that shows the left
        // blind, so one row holds a pair of blinds.
        View pair = row(list, Backend.LEFT_BLIND_NAME);
        assertNotNull(find(list, Backend.ROOM_NAME));
        assertNotNull(find(pair, Backend.RIGHT_BLIND_NAME));
        assertNotNull(find(pair, "Device Code: " + Backend.BLINDS_DEVICE_ID));

        click(blinds.findViewById(R.id.fab));
        SetBlinds scan = openNext(SetBlinds.class);
        type(scan.findViewById(R.id.code), "BLD-300");
        click(scan.findViewById(R.id.btn_submit));
        // The scan leaves local_device_type set to blind; with that set, the room screen's submit
        // posts set_blinds with the scanned code.
        assertEquals("blind", st.getStorage("local_device_type"));
        nextStarted(AddProperty.class);

        // AddProperty is only checked as launched; the room screen is opened by hand with the
        // property's sk extra.
        AddRoomActivity room = open(AddRoomActivity.class, new Intent(app, AddRoomActivity.class).putExtra("sk", Backend.PROPERTY_SK));
        click(room.findViewById(R.id.btn_submit));
        assertEquals("BLD-300", body(request("/api/iot/set_blinds/")).getString("device_id"));
        nextStarted(BlindsActivity.class);
    }

    @Test
    public void aBlindsPairWithOneEntryLeavesTheListEmpty() {
        logIn();
        // With the right blind removed, its left partner is unpaired, and the screen then sets no
        // adapter at all.
        backend.appliances.remove(Backend.find(backend.appliances, Backend.RIGHT_BLIND_SK));
        BlindsActivity blinds = open(BlindsActivity.class);
        assertNull(((ExpandableListView) blinds.findViewById(R.id.listView)).getExpandableListAdapter());
    }

    /**
     * Logs in, opens the grid, taps its only camera and opens TestCamera with the Intent that tap
     * started, after checking that view2 holds the camera's second URL.
     */
    private TestCamera openCamera() {
        logIn();
        CameraGridActivity cameras = open(CameraGridActivity.class);
        GridView grid = cameras.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        assertNotNull(find(cell, Backend.CAMERA_NAME));
        click(cell);
        Intent intent = nextStarted(TestCamera.class);
        assertEquals(backend.cameras.get(0).urls.get(1), intent.getStringExtra("view2"));
        return open(TestCamera.class, intent);
    }

    /**
     * Reads, through the VideoView's Robolectric shadow, the URI last given to the player.
     */
    private String playing(TestCamera camera) {
        return shadowOf((VideoView) camera.findViewById(R.id.videoview)).getVideoURIString();
    }

    @Test
    public void aCameraPlaysItsViewsWithPlayPauseAFooterThatHidesAndAnUpArrow() {
        TestCamera camera = openCamera();
        String view1 = backend.cameras.get(0).urls.get(0);
        String view2 = backend.cameras.get(0).urls.get(1);
        assertEquals(view1, playing(camera));
        click(camera.findViewById(R.id.btn_view2));
        assertEquals(view2, playing(camera));
        click(camera.findViewById(R.id.btn_view_choose));
        AlertDialog choose = (AlertDialog) dialog();
        // Picking item 0 in the chooser dialog switches back to the first view.
        choose.getListView().performItemClick(null, 0, 0);
        assertEquals(view1, playing(camera));

        VideoView video = camera.findViewById(R.id.videoview);
        // btn_play toggles: the first tap pauses the video that is already playing, and the second
        // resumes it.
        click(camera.findViewById(R.id.btn_play));
        assertTrue(!video.isPlaying());
        click(camera.findViewById(R.id.btn_play));
        assertTrue(video.isPlaying());

        View footer = camera.findViewById(R.id.relative_layout_footer);
        // Advancing the main looper 11 seconds lets the footer's delayed hide run; a touch on the
        // video then shows the footer again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, footer.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, footer.getVisibility());

        ArrayList<View> up = new ArrayList<>();
        // The up arrow is found by its "Navigate up" content description, and tapping it must
        // start the camera grid.
        camera.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(up.get(0));
        nextStarted(CameraGridActivity.class);
    }

    @Test
    public void snapshotAndRecordRunUpToTheNativeCode() {
        TestCamera camera = openCamera();
        // The snapshot click throws UnsatisfiedLinkError, which shows it got as far as the native
        // call.
        assertThrows(UnsatisfiedLinkError.class, () -> camera.findViewById(R.id.btn_screenshot).performClick());

        // Before permissions are granted, record only asks for them, and the request shows up as a
        // started REQUEST_PERMISSIONS activity.
        camera.findViewById(R.id.btn_record).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once camera and storage permissions are granted, the same tap goes on to the native
        // recorder.
        assertThrows(UnsatisfiedLinkError.class, () -> camera.findViewById(R.id.btn_record).performClick());
    }

    @Test
    public void camerasWithOneOrNoViewAreListedWithTheirOwnViews() {
        logIn();
        // The first camera keeps one URL and a second camera with none is added; the extras then
        // carry view1 only for the first camera and nothing for the second.
        backend.cameras.get(0).urls.remove(1);
        Backend.Camera bare = new Backend.Camera();
        bare.sk = "cam-2";
        bare.name = "Garden";
        bare.imageUrl = backend.cameras.get(0).imageUrl;
        backend.cameras.add(bare);
        GridView grid = open(CameraGridActivity.class).findViewById(R.id.grid);
        click(grid.getChildAt(0));
        Intent intent = nextStarted(TestCamera.class);
        assertEquals(backend.cameras.get(0).urls.get(0), intent.getStringExtra("view1"));
        assertNull(intent.getStringExtra("view2"));
        click(grid.getChildAt(1));
        assertNull(nextStarted(TestCamera.class).getStringExtra("view1"));
    }
}
