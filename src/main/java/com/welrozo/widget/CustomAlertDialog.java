/*
 * Alert dialog that shows its message in an editable text field from a custom layout, with an
 * image that cancels it. The constructor's message is kept until onCreate inflates the layout and
 * fills the field. setShowMessage, setMessage and setTitle write straight to the views, so they
 * need onCreate to have run first; before that the view fields are null.
 */
package com.welrozo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.R;

//自定义对话框
public class CustomAlertDialog extends AlertDialog {

    private String message;
    private EditText messageText;//对话框提示语
    private TextView titleText;//对话框标题
    public CustomAlertDialog(Context context,int theme,String message) {
        super(context, theme);
        this.message = message;
    }

    public CustomAlertDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.customdialog2);
        messageText = (EditText) findViewById(R.id.customdialog_text);
        titleText = (TextView) findViewById(R.id.customdialog_title);
        // The message comes from the constructor because the views do not exist until this point.
        messageText.setText(message);
        ImageView cancel = (ImageView) findViewById(R.id.customdialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
    }  
    

    public void setShowMessage(String message){
        messageText.setText(message);
    }
    @Override
    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

}
