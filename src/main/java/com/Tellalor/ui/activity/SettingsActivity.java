/*
 * Lets the user pick board colours and background images, or reset both. Each colour swatch opens
 * a picker whose callback repaints the swatch and commits the colour to default preferences;
 * swatches start from saved values, falling back to the current theme. The two image buttons start
 * a JPEG picker, and onActivityResult re-encodes the result to a fixed file, marks "menu_back" or
 * "game_back" as "user" and caches the decoded drawable in the application object. The application
 * object must cast to both MyApplication and BlockheadApplication, or those casts throw
 * ClassCastException.
 */
package com.Tellalor.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tellalor.BlockheadApplication;
import com.Tellalor.ColorPickerDialog;
import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.Theme;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsActivity extends Activity implements OnClickListener  {

	SharedPreferences save;
	LinearLayout linearLayout;
	TextView txtGridColor, txtLettersColor, txtNewLetterColor;
	Color grid_color;
	Theme theme;
	
		
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, as in the other screens.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        						WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.settings);
        linearLayout  = (LinearLayout) findViewById(R.id.layout_settings);
        
        final Button btnSetMenuBack = (Button)findViewById(R.id.btn_setMenuBack);
		btnSetMenuBack.setOnClickListener(this);
        
		final Button btnGameBack = (Button) findViewById(R.id.btn_setGameBack);
		btnGameBack.setOnClickListener(this);
		
		final Button btnDefaults = (Button) findViewById(R.id.btn_useDefaults);
		btnDefaults.setOnClickListener(this);
		
		txtGridColor = (TextView)findViewById(R.id.txtGrid_color);
		txtGridColor.setOnClickListener(this);
		
		txtLettersColor = (TextView)findViewById(R.id.txtLetters_color);
		txtLettersColor.setOnClickListener(this);
		
		txtNewLetterColor = (TextView)findViewById(R.id.txtNewLetter_color);
		txtNewLetterColor.setOnClickListener(this);
		
		 save = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this); 
		 // The theme supplies fallback colours for keys that were never saved or that the defaults
		 // button removed.
		 theme = ((MyApplication) getApplicationContext()).getCurrentTheme();
		 txtGridColor.setBackgroundColor(save.getInt("grid_color", 
				 	theme.gridColor));
		 txtLettersColor.setBackgroundColor(save.getInt("letters_color", 
				 	theme.letterColor));
		 txtNewLetterColor.setBackgroundColor(save.getInt("new_letter_color", 
				 	theme.newLetterColor));
		
        Drawable d = ((BlockheadApplication) this.getApplicationContext()).getMenuBack();
		if (d!=null)
			linearLayout.setBackgroundDrawable(d);
	}

	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txtGrid_color:
			// Swatch and preference change only inside colorChanged. show() returns at once, so
			// the invalidate that follows runs before any colour is picked.
			ColorPickerDialog dlg = new ColorPickerDialog(this, new
					ColorPickerDialog.OnColorChangedListener(){
					public void colorChanged(int color) {
						txtGridColor.setBackgroundColor(color);
						
						SharedPreferences.Editor editor = save.edit();
						editor.putInt("grid_color", color);
						editor.commit();
					}
			}, 255);
			dlg.show();
			txtGridColor.invalidate();
			
		    break;
		case R.id.txtLetters_color:
			ColorPickerDialog dlg2 = new ColorPickerDialog(this, new
					ColorPickerDialog.OnColorChangedListener(){
					public void colorChanged(int color) {
						txtLettersColor.setBackgroundColor(color);
					
						SharedPreferences.Editor editor = save.edit();
						editor.putInt("letters_color", color);
						editor.commit();
					}
			}, 255);
			dlg2.show();
			txtLettersColor.invalidate();
			break;
		case R.id.txtNewLetter_color:
			ColorPickerDialog dlg3 = new ColorPickerDialog(this, new
					ColorPickerDialog.OnColorChangedListener(){
					public void colorChanged(int color) {
						txtNewLetterColor.setBackgroundColor(color);
						
						// Same update as the other two pickers, with the edit chained and
						// committed in one expression.
						save.edit().putInt("new_letter_color", color).commit();
					}
			}, 255);
			dlg3.show();
			txtNewLetterColor.invalidate();
			break;
		case R.id.btn_setMenuBack:
			Intent intent = new Intent();
	        intent.setType("image/jpeg");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        // This request code sends the result to the menu-image branch of onActivityResult;
	        // 777777 sends it to the game-image branch.
	        startActivityForResult(intent, 666666);
	        break;
		case R.id.btn_setGameBack:
			Intent i = new Intent();
	        i.setType("image/jpeg");
	        i.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(i, 777777);
	        break;
		case R.id.btn_useDefaults:
			txtGridColor.setBackgroundColor(theme.gridColor);
			txtLettersColor.setBackgroundColor(theme.letterColor);
			txtNewLetterColor.setBackgroundColor(theme.newLetterColor);
			
			// After the background flags are committed, the same editor removes the three colour
			// keys and commits a second time.
			SharedPreferences.Editor editor = save.edit();
			// With "default", MainMenu skips loading the saved files on its next creation; the
			// JPEG files stay on disk.
			editor.putString("menu_back", "default");
			editor.putString("game_back", "default");
			editor.commit();
			
			// The board takes the theme's colours again.
			editor.remove("grid_color").remove("letters_color").remove("new_letter_color").commit();
			// Clearing both cached drawables makes MainMenu's onResume and onRestart fall back to
			// the built-in menu drawable.
			linearLayout.setBackgroundResource(R.drawable.menu);
			((BlockheadApplication) this.getApplicationContext()).setGameBack(null);
			((BlockheadApplication) this.getApplicationContext()).setMenuBack(null);
			
	        break;
	
		}
		
	}
	
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// The directory is created before any result is handled, cancelled picks included; mkdirs
		// does nothing when it already exists.
		new File("/sdcard/Blockhead").mkdirs();
		 if (reqCode==666666 && resultCode == RESULT_OK){
				super.onActivityResult(reqCode, resultCode, data);

				Uri selectedImage = data.getData();
				
		        ContentResolver contentResolver = this.getContentResolver();
		        Bitmap mBitmap;
				try {
					// getBitmap decodes the full-size image. An exception or out-of-memory error
					// here or before the preference write skips the remaining steps, so the flag
					// and the cache keep their previous values.
					mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage);
			        
				   
					 FileOutputStream out;
			         
			        	out = new FileOutputStream("/sdcard/Blockhead/menu_image.jpg");
			      
			         // Re-encoded as JPEG at quality 75 to the fixed path that MainMenu's onCreate
			         // reads, replacing any earlier pick. The bitmap is recycled once written, and
			         // the drawable is decoded again from the file.
			         mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			         out.flush();
			         out.close();
			         mBitmap.recycle();
			         Drawable d = Drawable.createFromPath("/sdcard/Blockhead/menu_image.jpg");
			       
			         linearLayout.setBackgroundDrawable(d);
			         SharedPreferences.Editor editor = save.edit();
			         // Any value other than "default" makes MainMenu load the file on its next
			         // creation.
			         editor.putString("menu_back", "user");
			         editor.commit();
			         
			         ((BlockheadApplication) this.getApplicationContext()).setMenuBack(d);
			       		         
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				 catch(OutOfMemoryError e) {
					 e.printStackTrace();
					 Toast.makeText(this, "Image is too big! Default image used.", Toast.LENGTH_LONG).show();
					 
				 }      
	    }
	    // Mirrors the menu branch but writes game_image.jpg and does not change this screen's
	    // background; the drawable is only cached for other screens.
	    if (reqCode==777777 && resultCode == RESULT_OK){
			super.onActivityResult(reqCode, resultCode, data);

			Uri selectedImage = data.getData();
			
	        ContentResolver contentResolver = this.getContentResolver();
	        Bitmap mBitmap;
			try {
				mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage);
		        
				
				  FileOutputStream out;

		        	out = new FileOutputStream("/sdcard/Blockhead/game_image.jpg");
		       
		         mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
		         out.flush();
		         out.close();
		         mBitmap.recycle();
		         Drawable d = Drawable.createFromPath("/sdcard/Blockhead/game_image.jpg");
		       
		        
		         SharedPreferences.Editor editor = save.edit();
		         editor.putString("game_back", "user");
		         editor.commit();
		         
		         ((BlockheadApplication) this.getApplicationContext()).setGameBack(d);
		        		         
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			 catch(OutOfMemoryError e) {
				 e.printStackTrace();
				 Toast.makeText(this, "Image is too big! Default image used.", Toast.LENGTH_LONG).show();
				 
			 }      
    }
	
	}
}
