/*
 * Feeds a RecyclerView with a fixed header row followed by one row per player from the given list.
 * Position 0 is always the header, so player i appears at position i + 1. Each player row shows
 * the login, a status icon and a divider, and passes taps to an optional Listener. The adapter
 * keeps a reference to the caller's list, so getItemCount follows that list's current size.
 */
package com.Tellalor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tellalor.PlayerInfo;
import com.Tellalor.R;

import java.util.List;

public class PlayerInfoAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<PlayerInfo> players;
    private Listener listener;

    public PlayerInfoAdapter(Context context, List<PlayerInfo> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types are resource ids from getItemViewType; every type other than the player-row
        // id, in practice only the header, falls through to the header layout.
        switch (viewType) {
            case R.id.view_type_player_info:
                View itemView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.row_room_player, parent, false);
                holder = new PlayerInfoHolder(itemView);
                break;
            default:
                View headerView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.row_player_list_header, parent, false);
                holder = new PlayerInfoHeaderHolder(headerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.id.view_type_player_info:
                PlayerInfoHolder playerInfoHolder = (PlayerInfoHolder) holder;
                // The last row hides its divider. Example: with 3 players the count is 4, so
                // positions 1 and 2 show a divider and position 3 does not.
                boolean visibleDivider = (position < (getItemCount() - 1));
                // The position is shifted by one to skip the header, so position 1 binds
                // players.get(0).
                playerInfoHolder.bind(listener, players.get(position - 1), visibleDivider);
                break;
            default:
                break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty player list still shows the header row.
        return (players.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        if (position == 0) {
            itemType = R.id.view_type_player_header;
        } else {
            itemType = R.id.view_type_player_info;
        }
        return itemType;
    }

    /**
     * Receives row taps: a tap on the whole row gives onPlayerClick, and a tap on the info button
     * gives onPlayerInfoClick, each with that row's player.
     */
    public interface Listener {
        void onPlayerClick(PlayerInfo player);

        void onPlayerInfoClick(PlayerInfo player);
    }

    private static class PlayerInfoHeaderHolder extends RecyclerView.ViewHolder {

        PlayerInfoHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PlayerInfoHolder extends RecyclerView.ViewHolder {

        private final TextView tvLogin;
        private final ImageView ivStatus;
        private final View divider;
        private final ImageButton btnInfo;

        PlayerInfoHolder(View itemView) {
            super(itemView);
            tvLogin = itemView.findViewById(R.id.player_tv_login);
            ivStatus = itemView.findViewById(R.id.player_iv_status);
            divider = itemView.findViewById(R.id.row_room_player__divider);
            btnInfo = itemView.findViewById(R.id.player_iv_info);
        }

        void bind(Listener listener, PlayerInfo info, boolean visibleDivider) {
            tvLogin.setText(info.login);
            // A state equal to 4 gets the online icon; every other value gets the away icon.
            if (info.state == PlayerInfo.STATE_FREE)
                ivStatus.setImageResource(android.R.drawable.presence_online);
            else
                ivStatus.setImageResource(android.R.drawable.presence_away);
            divider.setVisibility(visibleDivider ? View.VISIBLE : View.GONE);

            // Click listeners are set again on every bind, so a recycled holder reports the player
            // it now shows. A null listener makes taps do nothing.
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPlayerInfoClick(info);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPlayerClick(info);
                }
            });
        }
    }
}
