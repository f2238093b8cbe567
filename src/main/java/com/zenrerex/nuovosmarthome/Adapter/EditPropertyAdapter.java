/*
 * Adapter for a room list. getView inflates a new row each time, sets the room's name, and loads
 * its image with Picasso, showing the logo while loading and on failure. The list is held by
 * reference, not copied.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrerex.nuovosmarthome.Model.RoomModel;
import com.zenrerex.nuovosmarthome.R;

import java.util.ArrayList;

/**
 * One row per room with its name and image, in list order, so that a row's position indexes the
 * caller's room list.
 */
public class EditPropertyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RoomModel> listData;

    public EditPropertyAdapter(Activity activity, Context context, ArrayList<RoomModel> listData) {
        this.context = context;
        this.listData = listData;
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
        // The position also serves as the id, matching the index into the caller's room list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView adds the returned row itself.
        View rowView = inflater.inflate(R.layout.image_text_item, parent, false);
        ((TextView) rowView.findViewById(R.id.appliance_name)).setText(listData.get(position).getName());
        // The image loads asynchronously, after getView has returned the row.
        Picasso.with(context).load(listData.get(position).getImageUrl())
                .placeholder(R.drawable.smarthomelogo)
                .error(R.drawable.smarthomelogo)
                .into((ImageView) rowView.findViewById(R.id.list_image));
        return rowView;
    }
}
