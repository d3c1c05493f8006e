/*
 * Turns a list of chat messages into rows of the message layout, each row showing the sender name
 * in bold with a colon after it, followed by the message text.
 */
package com.Tellalor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<Message>{
    private final Context context;
    private ArrayList<Message> items;

    public MessageAdapter(Context ctx, ArrayList<Message> objects){
        super(ctx, R.layout.message, objects);
        this.context = ctx;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        // A recycled row is reused as it is, and only a null convertView inflates a new one. Every
        // field is set again below, so no text from an earlier message stays in the row.
        if (convertView==null)
                convertView = LayoutInflater.from(context).inflate(R.layout.message, parent, false);
        // нам надо найти нужное нам сообщение
        Message message = items.get(position);
            TextView txtlogin = (TextView) convertView.findViewById(R.id.txtChatLogin);
            String login = items.get(position).from;
            txtlogin.setText(login);
            // For example, a sender 'player1' is shown as 'player1:'.
            txtlogin.setText(txtlogin.getText().toString()+":");
            TextView text = (TextView) convertView.findViewById(R.id.txtMessage);
            text.setText(message.message);
            txtlogin.setTypeface(null, Typeface.BOLD);

            // The row's tag is set to the sender name, so code that receives the row view can tell
            // who wrote the message.
            convertView.setTag(message.from);
        return convertView;
    }
}
