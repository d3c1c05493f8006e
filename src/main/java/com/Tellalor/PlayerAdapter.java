/*
 * Turns a list of player statistics into rows showing each player's position, login and points.
 * Rows whose login is the placeholder "-" are hidden.
 */
package com.Tellalor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerAdapter extends ArrayAdapter<PlayerStat>{
    private final Activity context;
    private ArrayList<PlayerStat> items;
    private MyApplication application;

    public PlayerAdapter(Activity ctx, ArrayList<PlayerStat> objects){
        super(ctx, R.layout.row_room_player, objects);
        this.context = ctx;
        this.items = objects;
        this.application = (MyApplication) ctx.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Rows are filled only for positions inside the list; any other row is returned as it was
        // inflated or recycled.
        if (convertView==null)
                convertView = context.getLayoutInflater().inflate(R.layout.player_stat, parent, false);
        // нам надо найти нужного игрока, если его позиция не больше общего количества игроков в комнате, иначе - пустое место
        if(position<this.items.size()){
            String login = items.get(position).login;
            TextView txtLogin = (TextView) convertView.findViewById(R.id.txtPlayersLogin);
            // For example, position 2 with the login 'player1' is shown as '2: player1'.
            txtLogin.setText(items.get(position).position+": "+login);

            TextView txtPoints = (TextView) convertView.findViewById(R.id.txtPoints);
            txtPoints.setText(""+items.get(position).points);

            // A login of "-" marks an empty slot: the row keeps its space but is invisible.
            // Visibility is set in both branches because a recycled row may carry the other state.
            if(login.equals("-")){
                convertView.setVisibility(View.INVISIBLE);
            }else{
                convertView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
