/*
 * Adapter for a grid of cameras. getView inflates a new cell for each position, sets the camera's
 * name, loads its image with Picasso, and attaches a click handler bound to that cell's camera.
 * The Activity argument starts TestCamera, while the Context is used for inflating and loading
 * images. The list is held, not copied, so changes to it show after the grid is refreshed.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrerex.nuovosmarthome.Activity.TestCamera;
import com.zenrerex.nuovosmarthome.Model.CameraModel;
import com.zenrerex.nuovosmarthome.R;

import java.util.ArrayList;

/**
 * One grid cell per camera with its name and image. Tapping a camera opens TestCamera on its two
 * views.
 */
public class CustomGrid extends BaseAdapter {
    private Context context;
    private ArrayList<CameraModel> listData;
    private Activity activity;

    public CustomGrid(Context context, ArrayList<CameraModel> listData, Activity activity) {
        this.context = context;
        this.listData = listData;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a new cell.
        View cell = inflater.inflate(R.layout.image_text_item, parent, false);
        // Final so the click listener opens this cell's camera, not whichever one is at the
        // position later.
        final CameraModel camera = listData.get(position);
        ((TextView) cell.findViewById(R.id.appliance_name)).setText(camera.getName());
        // The logo shows while the image loads and when the load fails.
        Picasso.with(context).load(camera.getImageurl())
                .placeholder(R.drawable.smarthomelogo)
                .error(R.drawable.smarthomelogo)
                .into((ImageView) cell.findViewById(R.id.list_image));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TestCamera.class);
                // Both views come from the camera's CameraViewModel and are passed as "view1" and
                // "view2".
                intent.putExtra("view1", camera.getCameraViewModel().getView1());
                intent.putExtra("view2", camera.getCameraViewModel().getView2());
                activity.startActivity(intent);
            }
        });
        return cell;
    }
}
