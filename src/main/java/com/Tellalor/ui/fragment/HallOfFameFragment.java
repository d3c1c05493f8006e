/*
 * Shows the hall of fame for one year: a player of the year plus one row per month giving the
 * login and points. When its view is created it registers with the application's client handler,
 * sets the year to the current calendar year and requests that year's data. The previous and next
 * buttons change the year and request again. The server's reply arrives in onHOF, which rebuilds
 * the table on the UI thread through updateHOF. The selected year is held only as the text of
 * txtYear. All other client callbacks are left empty.
 */
package com.Tellalor.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Tellalor.ClientEvent;
import com.Tellalor.ClientListener;
import com.Tellalor.Message;
import com.Tellalor.MyApplication;
import com.Tellalor.PlayerInfo;
import com.Tellalor.R;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class HallOfFameFragment extends Fragment implements View.OnClickListener, ClientListener {

    public static final String TAG = HallOfFameFragment.class.getName();

    public static HallOfFameFragment newInstance() {
        return new HallOfFameFragment();
    }

    private MyApplication application;
    private TableLayout tableHOF;
    private TextView txtYear, txtPlayerOfTheYear;
    private String[] months;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.halloffame, container, false);
        application = ((MyApplication) getActivity().getApplication());
        // Without a client handler the views are not wired and no request is sent; the inflated
        // layout is still returned.
        if (application.clientHandler != null) {
            application.clientHandler.addClientListener(this);
            tableHOF = fragmentView.findViewById(R.id.tableHOF);
            ImageButton btnNext = fragmentView.findViewById(R.id.btnNextYear);
            btnNext.setOnClickListener(this);
            ImageButton btnPrev = fragmentView.findViewById(R.id.btnPrevYear);
            btnPrev.setOnClickListener(this);
            txtYear = fragmentView.findViewById(R.id.txtYearName);
            txtYear.setText("" + Calendar.getInstance().get(Calendar.YEAR));
            txtPlayerOfTheYear = fragmentView.findViewById(R.id.txtPlayerOfTheYear);
            // Index k holds the name of month k + 1, matching the month keys that updateHOF reads.
            months = new String[]{
                getString(R.string.January), getString(R.string.February), getString(R.string.March), getString(R.string.April), getString(R.string.May), getString(R.string.June),
                getString(R.string.July), getString(R.string.August), getString(R.string.September), getString(R.string.October), getString(R.string.November), getString(R.string.December)
            };

            application.clientHandler.sendGET_HALL_OF_FAME(Integer.parseInt(txtYear.getText().toString()));
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (application.clientHandler != null) {
            application.clientHandler.removeClientListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextYear:
                // The year is read back from its text, changed by one and written back before the
                // request. Example: the text holds Y, next writes Y + 1 and requests year Y + 1.
                txtYear.setText("" + (Integer.parseInt(txtYear.getText().toString()) + 1));
                application.clientHandler.sendGET_HALL_OF_FAME(Integer.parseInt(txtYear.getText().toString()));
                break;
            case R.id.btnPrevYear:
                txtYear.setText("" + (Integer.parseInt(txtYear.getText().toString()) - 1));
                application.clientHandler.sendGET_HALL_OF_FAME(Integer.parseInt(txtYear.getText().toString()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(ClientEvent event) {

    }

    @Override
    public void onDisconnect(final ClientEvent event) {

    }

    @Override
    public void onLoginAck(ClientEvent event) {

    }

    @Override
    public void onRegisterAck(ClientEvent event) {

    }

    @Override
    public void onRequestAck(ClientEvent event) {

    }

    @Override
    public void onRelogin(ClientEvent event) {

    }

    @Override
    public void onLeaderBoard(ClientEvent event) {

    }

    /**
     * Rebuilds the table: it clears the old rows and adds the header first, so each reply replaces
     * the rows instead of appending to them.
     */
    public void updateHOF(TreeMap<Integer,PlayerInfo> hof) {
        tableHOF.removeAllViews();
        addHeader();
        // Key 0 stands for the player of the year, not a month; when it is missing, the "not
        // defined" text is shown in its place.
        if(hof.containsKey(0)) {
            txtPlayerOfTheYear.setText(getString(R.string.playerOfYear) + " " + hof.get(0).login);
        }else{
            txtPlayerOfTheYear.setText(getString(R.string.playerOfYear) + " " + getString(R.string.notDefined));
        }
        int margin = (int)getResources().getDimension(R.dimen.hof_side_margins);
        // TreeMap yields keys in ascending order, so month rows appear in calendar order after the
        // header. Keys 1 to 12 index months as key - 1; for example key 3 gives months[2], March.
        for (Map.Entry<Integer, PlayerInfo> hofRow : hof.entrySet()){
            if(hofRow.getKey() != 0) {
                TableRow row = new TableRow(getActivity());
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                // All three cells share one LayoutParams with equal side margins, so the columns
                // line up with those built the same way in addHeader.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                TextView txtMonth = new TextView(getActivity());
                txtMonth.setText("" + months[hofRow.getKey() - 1]);
                txtMonth.setTextColor(Color.BLACK);
                TextView txtPlayer = new TextView(getActivity());
                txtPlayer.setText(hofRow.getValue().login);
                txtPlayer.setTextColor(Color.BLACK);
                TextView rating = new TextView(getActivity());
                rating.setText("" + hofRow.getValue().points);
                rating.setTextColor(Color.BLACK);
                row.addView(txtMonth, lp);
                row.addView(txtPlayer, lp);
                row.addView(rating, lp);
                tableHOF.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Builds the column-title row with the same layout and margins as the data rows. The login and
     * points strings have every ':' removed before use as column titles.
     */
    public void addHeader(){
        TableRow row = new TableRow(getActivity());
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        int margin = (int)getResources().getDimension(R.dimen.hof_side_margins);
        lp.setMargins(margin, 0, margin, 0);
        TextView txtMonth = new TextView(getActivity());
        txtMonth.setText("" + getString(R.string.month));
        txtMonth.setTextColor(Color.BLACK);
        TextView txtPlayer = new TextView(getActivity());
        String login = getString(R.string.login);
        login = login.replace(":","");
        txtPlayer.setText(login);
        txtPlayer.setTextColor(Color.BLACK);
        TextView rating = new TextView(getActivity());
        String points = getString(R.string.points);
        points = points.replace(":","");
        rating.setText(points);
        rating.setTextColor(Color.BLACK);
        row.addView(txtMonth, lp);
        row.addView(txtPlayer, lp);
        row.addView(rating, lp);
        tableHOF.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onHOF(final ClientEvent event) {
        // A null activity means the fragment is no longer attached, so the reply is dropped.
        if (getActivity() != null) {

            // Only a TreeMap payload is handled; any other payload is ignored. The cast is
            // unchecked, so the map is assumed to hold Integer keys and PlayerInfo values.
            if (event.objparam instanceof TreeMap) {
                final TreeMap<Integer,PlayerInfo> hof = (TreeMap) event.objparam;
                Log.d("QUIZ", "onHOF, size: " + hof.size());
                // The table is built on the UI thread because views may only be changed there,
                // whichever thread delivered the event.
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (isAdded())
                            updateHOF(hof);
                    }
                });
            }
        }
    }

    @Override
    public void onRegisterFastAck(ClientEvent event) {

    }

    @Override
    public void onRoomInfo(ClientEvent event) {

    }

    @Override
    public void onPlayerInfo(ClientEvent event) {

    }

    @Override
    public void onRoomsList(ClientEvent event) {

    }

    @Override
    public void onInvite(ClientEvent event) {

    }

    @Override
    public void onInviteAck(ClientEvent event) {

    }

    @Override
    public void onStartGame(ClientEvent event) {

    }

    @Override
    public void onFirstWord(ClientEvent event) {

    }

    @Override
    public void onTurn(ClientEvent event) {

    }

    @Override
    public void onWord(ClientEvent event) {

    }

    @Override
    public void onWaitOpponent(ClientEvent event) {

    }

    @Override
    public void onGameState(ClientEvent event) {

    }

    @Override
    public void onSkip(Object playerId) {

    }

    @Override
    public void onTimeout(Object playerId) {

    }

    @Override
    public void onGameOver(ClientEvent event) {

    }

    @Override
    public void onRoomChatMessage(Message message) {

    }

    @Override
    public void onChangePasswordACK(ClientEvent event) {
    }
}
