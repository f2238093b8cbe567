/*
 * Feeds a GridView one fixed-size ImageView per URL, in list order, with Picasso loading each
 * image in the background. The item id is simply the position.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrerex.nuovosmarthome.R;

import java.util.ArrayList;

/**
 * A grid of the icons at the given URLs, one cell per URL in list order.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public ImageAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // GridView.LayoutParams takes raw pixels, so each cell is 120 by 120 pixels whatever the
        // screen density; CENTER_INSIDE shrinks larger images to fit without cropping and leaves
        // smaller ones at their own size.
        imageView.setLayoutParams(new GridView.LayoutParams(120, 120));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The logo shows until the download finishes and stays in place if the URL cannot be
        // loaded.
        Picasso.with(context).load(list.get(position))
                .placeholder(R.drawable.smarthomelogo)
                .error(R.drawable.smarthomelogo)
                .into(imageView);
        return imageView;
    }
}
