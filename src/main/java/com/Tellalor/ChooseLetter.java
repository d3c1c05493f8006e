/*
 * Shows a screen of 32 letter buttons filled from the alphabet picked by the caller's "lang"
 * extra, and hands the tapped letter back. onCreate labels each button and wires it to the shared
 * onClick. onClick puts the button's text into the "letter" extra, sets RESULT_OK and closes, so
 * the screen is meant to be started for a result. Leaving without a tap gives the caller no
 * letter.
 */
package com.Tellalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ChooseLetter extends Activity implements android.view.View.OnClickListener {

	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// getInt yields 0 when the "lang" key is absent, and 0 selects the English alphabet below.
		Bundle extras = getIntent().getExtras();
		int lang = extras.getInt("lang");
		
		// The layout must be set before findViewById, otherwise every lookup returns null.
		setContentView( R.layout.chooseletter );

		// Only lang 1 picks alpha_ru; any other value, including 0, uses alpha_eng. The chosen
		// array must hold at least 32 entries, because indices 0 to 31 are read unconditionally.
		String[] alpha = lang == 1 ? Dictionary.alpha_ru : Dictionary.alpha_eng;

		// Button cl_N shows alpha[N-1]; for example, cl_1 gets alpha[0] and cl_32 gets alpha[31].
		Button cl1 = (Button) findViewById(R.id.cl_1);
		cl1.setText(alpha[0]);
		cl1.setOnClickListener(this);
		Button cl2 = (Button) findViewById(R.id.cl_2);
		cl2.setText(alpha[1]);
		cl2.setOnClickListener(this);
		Button cl3 = (Button) findViewById(R.id.cl_3);
		cl3.setOnClickListener(this);
		cl3.setText(alpha[2]);
		Button cl4 = (Button) findViewById(R.id.cl_4);
		cl4.setOnClickListener(this);
		cl4.setText(alpha[3]);
		Button cl5 = (Button) findViewById(R.id.cl_5);
		cl5.setOnClickListener(this);
		cl5.setText(alpha[4]);
		Button cl6 = (Button) findViewById(R.id.cl_6);
		cl6.setOnClickListener(this);
		cl6.setText(alpha[5]);
		Button cl7 = (Button) findViewById(R.id.cl_7);
		cl7.setOnClickListener(this);
		cl7.setText(alpha[6]);
		Button cl8 = (Button) findViewById(R.id.cl_8);
		cl8.setOnClickListener(this);
		cl8.setText(alpha[7]);
		Button cl9 = (Button) findViewById(R.id.cl_9);
		cl9.setOnClickListener(this);
		cl9.setText(alpha[8]);
		Button cl10 = (Button) findViewById(R.id.cl_10);
		cl10.setOnClickListener(this);
		cl10.setText(alpha[9]);

		Button cl11 = (Button) findViewById(R.id.cl_11);
		cl11.setOnClickListener(this);
		cl11.setText(alpha[10]);
		Button cl12 = (Button) findViewById(R.id.cl_12);
		cl12.setOnClickListener(this);
		cl12.setText(alpha[11]);
		Button cl13 = (Button) findViewById(R.id.cl_13);
		cl13.setOnClickListener(this);
		cl13.setText(alpha[12]);
		Button cl14 = (Button) findViewById(R.id.cl_14);
		cl14.setOnClickListener(this);
		cl14.setText(alpha[13]);
		Button cl15 = (Button) findViewById(R.id.cl_15);
		cl15.setOnClickListener(this);
		cl15.setText(alpha[14]);

		Button cl16 = (Button) findViewById(R.id.cl_16);
		cl16.setOnClickListener(this);
		cl16.setText(alpha[15]);
		Button cl17 = (Button) findViewById(R.id.cl_17);
		cl17.setOnClickListener(this);
		cl17.setText(alpha[16]);
		Button cl18 = (Button) findViewById(R.id.cl_18);
		cl18.setOnClickListener(this);
		cl18.setText(alpha[17]);
		Button cl19 = (Button) findViewById(R.id.cl_19);
		cl19.setOnClickListener(this);
		cl19.setText(alpha[18]);
		Button cl20 = (Button) findViewById(R.id.cl_20);
		cl20.setOnClickListener(this);
		cl20.setText(alpha[19]);

		Button cl21 = (Button) findViewById(R.id.cl_21);
		cl21.setOnClickListener(this);
		cl21.setText(alpha[20]);
		Button cl22 = (Button) findViewById(R.id.cl_22);
		cl22.setOnClickListener(this);
		cl22.setText(alpha[21]);
		Button cl23 = (Button) findViewById(R.id.cl_23);
		cl23.setOnClickListener(this);
		cl23.setText(alpha[22]);
		Button cl24 = (Button) findViewById(R.id.cl_24);
		cl24.setOnClickListener(this);
		cl24.setText(alpha[23]);
		Button cl25 = (Button) findViewById(R.id.cl_25);
		cl25.setOnClickListener(this);
		cl25.setText(alpha[24]);
		Button cl26 = (Button) findViewById(R.id.cl_26);
		cl26.setOnClickListener(this);
		cl26.setText(alpha[25]);	

		// From the 27th button on, an empty entry disables the button. An alphabet with fewer than
		// 32 letters can pad its tail with empty strings without offering an empty pick. Buttons 1
		// to 26 get no such check, so their entries must be non-empty.
		Button cl27 = (Button) findViewById(R.id.cl_27);
		cl27.setOnClickListener(this);
		cl27.setText(alpha[26]);	
		if (cl27.getText().toString().equals("")) cl27.setEnabled(false);
		Button cl28 = (Button) findViewById(R.id.cl_28);
		cl28.setOnClickListener(this);
		cl28.setText(alpha[27]);	
		if (cl28.getText().toString().equals("")) cl28.setEnabled(false);
		Button cl29 = (Button) findViewById(R.id.cl_29);
		cl29.setOnClickListener(this);
		cl29.setText(alpha[28]);	
		if (cl29.getText().toString().equals("")) cl29.setEnabled(false);
		Button cl30 = (Button) findViewById(R.id.cl_30);
		cl30.setOnClickListener(this);
		cl30.setText(alpha[29]);	
		if (cl30.getText().toString().equals("")) cl30.setEnabled(false);
		
		Button cl31 = (Button) findViewById(R.id.cl_31);
		cl31.setOnClickListener(this);
		cl31.setText(alpha[30]);	
		if (cl31.getText().toString().equals("")) cl31.setEnabled(false);

		Button cl32 = (Button) findViewById(R.id.cl_32);
		cl32.setOnClickListener(this);
		cl32.setText(alpha[31]);	
		if (cl32.getText().toString().equals("")) cl32.setEnabled(false);
	}

	public void onClick(View v ) {
		// The cast holds because this listener is only registered on the letter Buttons above.
		Button btn = (Button)v;
		String ch = btn.getText().toString();
		
		Intent intent = new Intent();
		intent.putExtra("letter", ch);
		// setResult precedes finish so the caller receives RESULT_OK together with the intent
		// carrying the chosen letter.
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * onStart and onStop only call through to Activity and hold no state of their own.
	 */
	protected void onStart() {
	    super.onStart();

	}
	
	protected void onStop() {
	    super.onStop();
	}


}
