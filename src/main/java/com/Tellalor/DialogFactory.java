/*
 * Builds the app's modal dialogs: a tutorial step card, one- and two-button alerts, a
 * change-password form, a room picker and a quick-registration prompt. Each method sets up its
 * dialog and wires button listeners. The listeners dismiss the dialog and, on valid input, pass
 * the request to the client handler reached through the application object or to the calling
 * activity. Every method except the tutorial one also shows its dialog; the tutorial method
 * returns it for the caller to show. The password and quick-registration forms load a Tahoma font
 * from assets on each call and apply it to their labels, fields and buttons.
 */
package com.Tellalor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Tellalor.ui.activity.GameActivity;
import com.Tellalor.ui.activity.LoginActivity;
import com.Tellalor.ui.fragment.LobbyFragment;

import java.util.ArrayList;

public class DialogFactory {

    /**
     * Resource ids for the tutorial, indexed by step. This array and the two after it run in
     * parallel with five entries each, so a valid step is 0 to 4.
     */
    public static int[] tutorialText = {
            R.string.tutorial_step_0 ,R.string.tutorial_step_1 ,R.string.tutorial_step_2 ,R.string.tutorial_step_3 ,R.string.tutorial_step_4,
    };

    public static int[] tutorialImage = {
            R.drawable.tutorial_0 ,R.drawable.tutorial_1 ,R.drawable.tutorial_2 ,R.drawable.tutorial_3 ,R.drawable.tutorial_4};

    public static int[] tutorialProgressImage = {
            R.drawable.tutorial_progress_0,R.drawable.tutorial_progress_1,R.drawable.tutorial_progress_2,R.drawable.tutorial_progress_3,R.drawable.tutorial_progress_4};

    /**
     * Fills the tutorial layout by indexing the three parallel arrays with step, so a step outside
     * 0..4 throws ArrayIndexOutOfBoundsException. The dialog is returned without being shown.
     */
    public static Dialog getTutorialDialog(final GameActivity context, final int step){
        final Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(R.layout.dlg_tutorial);
        TextView tv = (TextView)dlg.findViewById(R.id.tv_description);
        View btn_ok = dlg.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Closing step 0 asks the activity to continue the tutorial, and closing step 3
                // starts a new turn. Closing any other step only dismisses the card.
                if(step==0){
                    context.showTutorialIfNeed();
                }
                if(step==3){
                    context.newTurn();
                }
            }
        });
        tv.setText(context.getString(tutorialText[step]));
        ImageView iv = (ImageView) dlg.findViewById(R.id.iv_image);
        iv.setImageResource(tutorialImage[step]);
        ImageView iv1 = (ImageView) dlg.findViewById(R.id.iv_tutorial_progress);
        iv1.setImageResource(tutorialProgressImage[step]);

        return dlg;
    }


    /**
     * Builds a non-cancelable alert whose single OK button calls listener. A null listener is
     * allowed; the button then just closes the alert.
     */
    public static void makeOneButtonDialog(Context context, String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener);
        // Showing can throw BadTokenException when the context's window is gone, as after an
        // activity has finished. That exception and any other are swallowed, so no dialog appears
        // and the caller gets no signal.
        try{
            AlertDialog alert = builder.create();
            alert.show();
        }catch (WindowManager.BadTokenException e){ }
        catch (Exception e){ }
    }


    /**
     * Works like the one-button alert, but buttonText1 labels a positive button that calls
     * listener1 and buttonText2 labels a negative button that calls listener2. Any failure while
     * showing is swallowed.
     */
    public static void makeTwoButtonDialog(Context context,String message,
                                           DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2,
                                           String buttonText1, String buttonText2){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText1,listener1)
                .setNegativeButton(buttonText2, listener2);
        try{
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception e) { }
    }


    public static String makeChangePasswordDialog(
            final Context context,
            final ClientHandler handler)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/tahoma.ttf");

        final Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(R.layout.changepassworddlg);
        // Back press and outside touches do not close this form; only its OK and Cancel buttons
        // do.
        dlg.setCancelable(false);

        final EditText editPassword = (EditText)dlg.findViewById(R.id.txtdlgPassword);
        final EditText editConfPassword = (EditText)dlg.findViewById(R.id.txtdlgConfirmPassword);

        ((TextView)dlg.findViewById(R.id.lbldlgconfpassword)).setTypeface(tf);
        ((TextView)dlg.findViewById(R.id.lbldlgpassword)).setTypeface(tf);
        ((Button)dlg.findViewById(R.id.btndlgok)).setTypeface(tf);
        ((Button)dlg.findViewById(R.id.btndlgcancel)).setTypeface(tf);

        editPassword.setTypeface(tf);
        editConfPassword.setTypeface(tf);

        ((Button)dlg.findViewById(R.id.btndlgcancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Button b = (Button)dlg.findViewById(R.id.btndlgok);
        b.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // The length is checked before the match, so a short password gets only the length
                // toast. For example, 'abc12' (5 characters) is rejected; 'abc123' with a matching
                // confirmation passes both checks and is sent, and the dialog closes.
                if(editPassword.getText().length() < 6){
                    Toast.makeText(context, context.getString(R.string.passAtLeast), Toast.LENGTH_LONG).show();
                }else if(!editPassword.getText().toString().equals(editConfPassword.getText().toString())){
                    Toast.makeText(context, context.getString(R.string.passNotSame), Toast.LENGTH_LONG).show();
                }else{
                    MyApplication app = (MyApplication)context.getApplicationContext();
                    app.clientHandler.sendCHANGE_PASSWORD(editPassword.getText().toString(), null);
                    dlg.dismiss();
                }
            }
        });

        dlg.show();
        return editPassword.getText().toString();
    }


    /**
     * Lists rooms in a dialog; RoomAdapter also receives the fragment's current roomId. A tap
     * reads the room number from the tapped row view's tag, so the adapter must tag each row with
     * text that parses as an int, or parseInt throws.
     */
    public static void makeRoomsListDialog(
            final LobbyFragment context,
            ArrayList<Room> rooms,
            final MyApplication application)
    {
        final Dialog dlg = new Dialog(context.getActivity(),R.style.Dialog);
        dlg.setContentView(R.layout.room_choose);
        RoomAdapter adapter = new RoomAdapter(context.getActivity(), rooms, context.roomId);

        ListView lst_rooms = (ListView)dlg.findViewById(R.id.room_choose_lst_rooms);
        lst_rooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                int newRoom = Integer.parseInt(v.getTag().toString());
                // Picking the room the player is already in sends nothing and only closes the
                // dialog.
                if(newRoom != context.roomId){
                    application.clientHandler.sendCHANGE_ROOM(newRoom);
                }
                dlg.dismiss();
            }
        });
        lst_rooms.setAdapter(adapter);
        final View cancel = dlg.findViewById(R.id.room_choose_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }


    /**
     * Quick-start dialog for the login screen. The player can play at once under a chosen login,
     * switch to full registration, or cancel.
     */
    public static void makeFirstTimeDialog(final LoginActivity context){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/tahoma.ttf");

        final Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(R.layout.fastregdlg);
        // Unlike the password form, back press or an outside touch closes this dialog.
        dlg.setCancelable(true);

        final EditText editLogin = (EditText)dlg.findViewById(R.id.txtdlgLogin);

        ((TextView)dlg.findViewById(R.id.lbldlglogin)).setTypeface(tf);
        ((Button)dlg.findViewById(R.id.btndlgPlayNow)).setTypeface(tf);
        ((Button)dlg.findViewById(R.id.btndlgRegister)).setTypeface(tf);

        editLogin.setTypeface(tf);

        ((Button)dlg.findViewById(R.id.btndlgPlayNow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are inclusive: 'ab' (2 characters) and any 13-character name are
                // rejected, while 'abc' and a 12-character name pass.
                if(editLogin.getText().toString().length()<3 || editLogin.getText().toString().length()>12){
                    Toast.makeText(context, context.getString(R.string.loginAtLeast), Toast.LENGTH_LONG).show();
                }else{
                    // The progress dialog is stored on the activity, where other code can reach
                    // it; nothing in this method dismisses it.
                    context.progressDlg = new ProgressDialog(context);
                    context.progressDlg.setMessage(context.getString(R.string.waitPlease));
                    context.progressDlg.show();
                    // The connection result arrives through a callback. Only a true result sends
                    // the fast-registration request with the typed login and closes this dialog; a
                    // false result leaves the dialog open.
                    context.connectServer(new LoginActivity.LoginConnectListener() {
                        @Override
                        public void onConnectResult(boolean result) {
                            if(result){
                                context.application.clientHandler.sendREGISTER_FAST(editLogin.getText().toString());
                                dlg.dismiss();
                            }
                        }
                    });
                }
            }
        });

        // Closes this dialog and simulates a tap on the activity's own register button, so the
        // full registration flow runs through that button's existing handler.
        Button b = (Button)dlg.findViewById(R.id.btndlgRegister);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ((Button)context.findViewById(R.id.btnRegister)).performClick();
            }
        });


        ((Button)dlg.findViewById(R.id.btndlgCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();

    }

}
