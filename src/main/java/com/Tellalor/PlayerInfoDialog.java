/*
 * Shows one player's statistics in a title-less dialog: the caller assigns info before the dialog
 * is shown, onCreateView copies its fields into the player_info layout, and onSaveInstanceState
 * and onCreate carry the same object through recreation under the "info" key. Besides plain
 * counters, it reformats the registration date and computes average letters per word.
 */
package com.Tellalor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayerInfoDialog extends DialogFragment {
    
	/**
	 * Must be non-null by the time onCreateView runs, whether the caller set it or it was restored
	 * from the saved bundle, because it is read there without a null check.
	 */
	public PlayerInfo info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	    // On first creation the bundle is null, so info keeps whatever the caller assigned.
	    if (savedInstanceState != null) {
	        info = (PlayerInfo) savedInstanceState.getSerializable("info");
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("info", info);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_info, container, false);

        TextView tv = (TextView) view.findViewById(R.id.player_info_login);
        tv.setText(info.login);
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_wins_value);
        tv.setText(info.wins + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_loses_value);
        tv.setText(info.loses + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_points_value);
        tv.setText(info.points + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_words_value);
        tv.setText(info.words + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_letters_value);
        tv.setText(info.letters + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_ties_value);
        tv.setText(info.ties + "");
        
        tv = (TextView) view.findViewById(R.id.player_info_tv_regdate_value);
        // The registration date arrives as year-month-day text and is shown as day.month.year. If
        // parsing fails, the exception is swallowed and the view keeps its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");
        try {
            Date d = sdf.parse(info.regdate);
            tv.setText(sdf1.format(d));
        } catch (ParseException e) {
        }
        
        NumberFormat formatter = DecimalFormat.getInstance();        
        tv = (TextView) view.findViewById(R.id.player_info_tv_avgword_value);
        // The average is letters divided by words as a float, formatted with the default locale's
        // separators; for example, 45 letters over 10 words shows 4.5. With zero words it shows 0
        // instead of dividing by zero.
        if(info.words != 0) {
            tv.setText(formatter.format(((float)info.letters) / info.words));
        }
        else {
            tv.setText("0");
        }
        
        return view;
    }
}
