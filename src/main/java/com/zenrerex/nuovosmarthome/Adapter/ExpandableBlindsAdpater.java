/*
 * Adapter for an expandable list of rooms and their blinds. Groups come from the header list, and
 * each group's children are found by looking its name up in the map, so every header needs a map
 * entry. Group views reuse convertView, while child views are inflated new each time. Each child
 * fills both blinds' names and loads their two images through loadImage.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrerex.nuovosmarthome.Model.BlindsModel;
import com.zenrerex.nuovosmarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Room names as groups, and one child per blinds pair showing the device id and both blinds'
 * names and images.
 */
public class ExpandableBlindsAdpater extends BaseExpandableListAdapter {
    private Context context;
    private List<String> _listDataHeader;
    private HashMap<String, ArrayList<BlindsModel>> _listDataChild;

    public ExpandableBlindsAdpater(Context context, List<String> listDataHeader, HashMap<String, ArrayList<BlindsModel>> listChildData, Activity activity) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map makes get return null, so each header must map to a
        // list, which may be empty.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, and hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused; inflation happens only when there is none.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listgroup, parent, false);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // Set on every call, because a recycled view may come from any group.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused here, so each child row is inflated new.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.blinds_item, parent, false);
        // The cast holds because the map's lists contain only BlindsModel.
        BlindsModel blinds = (BlindsModel) getChild(groupPosition, childPosition);
        ((TextView) rowView.findViewById(R.id.appliance_code)).setText("Device Code: " + blinds.getBlindDeviceId());
        ((TextView) rowView.findViewById(R.id.appliance_name)).setText(blinds.getBlindFirstName());
        ((TextView) rowView.findViewById(R.id.second_name)).setText(blinds.getBlindSecondName());
        loadImage(blinds.getBlindFirstImage(), (ImageView) rowView.findViewById(R.id.list_image));
        loadImage(blinds.getBlindSecondImage(), (ImageView) rowView.findViewById(R.id.second_image));
        return rowView;
    }

    /**
     * Both images share this loading: the logo while loading and when the load fails.
     */
    private void loadImage(String url, ImageView imageView) {
        Picasso.with(context).load(url)
                .placeholder(R.drawable.smarthomelogo)
                .error(R.drawable.smarthomelogo)
                .into(imageView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected and clicked.
        return true;
    }
}
