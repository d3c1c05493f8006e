/*
 * Renders Room objects as list rows showing id, dictionary language and player count. Every text
 * field of the row whose id equals the room id given at construction is set in bold.
 */
package com.Tellalor;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RoomAdapter extends ArrayAdapter<Room> {

    private final Activity context;
    private ArrayList<Room> items;
    /**
     * Id of the room to highlight. Nothing reassigns it after construction, so the highlight stays
     * fixed for the adapter's lifetime.
     */
    private int roomId;

    public RoomAdapter(Activity ctx, ArrayList<Room> objects,int roomId) {
        super(ctx, R.layout.row_room_player, objects);
        context = ctx;
        items = objects;
        this.roomId = roomId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = context.getLayoutInflater().inflate(R.layout.room, null, true);
        Room room = items.get(position);

        TextView tv;

        tv = (TextView) rowView.findViewById(R.id.room_tv_id);
        tv.setText("#" + room.getId());
        if (room.getId() == roomId) {
            tv.setTypeface(null, Typeface.BOLD);
        }

        tv = (TextView) rowView.findViewById(R.id.room_tv_dict);
        if (room.getId() == roomId) {
            tv.setTypeface(null, Typeface.BOLD);
        }
        // Only the two Protocol language codes set text here; any other value leaves the
        // dictionary view as the layout defines it.
        switch (room.getLanguage()) {
            case Protocol.LANGUAGE_RU:
                tv.setText(this.context.getString(R.string.select_dictionary) + " " + this.context.getString(R.string.russian_label));
                break;
            case Protocol.LANGUAGE_EN:
                tv.setText(this.context.getString(R.string.select_dictionary) + " " + this.context.getString(R.string.english_label));
                break;
        }

        tv = (TextView) rowView.findViewById(R.id.room_tv_numpleyers);
        if (room.getId() == roomId) {
            tv.setTypeface(null, Typeface.BOLD);
        }
        tv.setText(this.context.getString(R.string.players) + " " + room.getNumPlayers());

        // The room id is stored as an Integer tag on the row, so code handling the row can recover
        // which room it shows without going through the adapter position.
        rowView.setTag(room.getId());

        return rowView;
    }
}
