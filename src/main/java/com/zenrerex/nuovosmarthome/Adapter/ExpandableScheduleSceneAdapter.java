/*
 * Turns room-grouped scene schedules into the ConfigureDeviceModel map that
 * ExpandableScheduleAdapter already shows, so the superclass never sees a SceneModel. The
 * conversion runs once, in the constructor. It builds a new map and new lists, so later changes to
 * the caller's scene lists do not reach the adapter.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;

import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.Model.SceneModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene schedules grouped by room. Each scene schedule is handed to ExpandableScheduleAdapter as
 * one of its schedule models, so the rows, the active toggle, edit and delete work as they do for
 * appliance schedules.
 */
public class ExpandableScheduleSceneAdapter extends ExpandableScheduleAdapter {

    public ExpandableScheduleSceneAdapter(Context context, List<String> listDataHeader, HashMap<String, ArrayList<SceneModel>> listChildData, Activity activity) {
        // The conversion sits in a static helper because nothing can run before super(...) in a
        // constructor.
        super(context, listDataHeader, toSchedules(listChildData), activity);
    }

    private static HashMap<String, ArrayList<ConfigureDeviceModel>> toSchedules(HashMap<String, ArrayList<SceneModel>> scenes) {
        HashMap<String, ArrayList<ConfigureDeviceModel>> schedules = new HashMap<>();
        for (Map.Entry<String, ArrayList<SceneModel>> room : scenes.entrySet()) {
            ArrayList<ConfigureDeviceModel> roomSchedules = new ArrayList<>();
            for (SceneModel scene : room.getValue()) {
                // The third argument is always the empty string; every other argument is copied
                // from the scene, with its sk and name first.
                roomSchedules.add(new ConfigureDeviceModel(scene.getSceneSk(), scene.getSceneName(), "", scene.getDeviceType(),
                        scene.getCurrentValue(), scene.getSchedularSk(), scene.isActive(), scene.getStartTime(), scene.getEndTime(),
                        scene.isRepeat(), scene.getRepeatDay(), scene.getEntityType()));
            }
            // Every room keeps its key, and a room with no scenes still maps to an empty list
            // rather than being dropped.
            schedules.put(room.getKey(), roomSchedules);
        }
        return schedules;
    }
}
