/*
 * Single-button alert built from popup_config_layout: createPopUpConfigDialog makes a centred,
 * non-cancellable dialog and stores it in a static field, and the setters and click handler all
 * work on that field. Callers set the texts, register a listener, and must call setConfig before
 * setClickAction, because the handler is attached to the view that setConfig looks up. Each new
 * createPopUpConfigDialog call replaces the static reference, so setters on any instance act on
 * the most recently created dialog.
 */
package com.pridenor.easyrent.Utils.CustomPopUpDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridenor.easyrent.R;

public class CustomPopUpConfigDialog extends Dialog {

    /**
     * Shared by all instances and assigned only in createPopUpConfigDialog.
     */
    private static CustomPopUpConfigDialog customPopUpConfigDialog;
    private OnPopUpConfigDialogButtonClickListener buttonClickListner;

    public CustomPopUpConfigDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CustomPopUpConfigDialog createPopUpConfigDialog(Context context) {
        customPopUpConfigDialog = new CustomPopUpConfigDialog(context, R.style.CustomProgressDialog);
        customPopUpConfigDialog.setContentView(R.layout.popup_config_layout);
        Window window = customPopUpConfigDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Neither the back key nor a tap outside closes the dialog, so it stays until dismiss is
        // called, as the button handler does.
        customPopUpConfigDialog.setCancelable(false);
        customPopUpConfigDialog.setCanceledOnTouchOutside(false);
        return customPopUpConfigDialog;
    }

    private TextView titletv;
    private TextView messagetv;
    private TextView configtv;

    public void setTitle(String titleString){
        // The view is looked up on each call, and if the id is absent from the layout the text is
        // left unchanged.
        titletv = customPopUpConfigDialog.findViewById(R.id.titletv);
        if(titletv!=null){
            titletv.setText(titleString);
        }
    }

    public void setMessage (String messageString){
        messagetv = customPopUpConfigDialog.findViewById(R.id.messagetv);
        if(messagetv!=null){
            messagetv.setText(messageString);
        }
    }

    public void setConfig (String configString){
        configtv = customPopUpConfigDialog.findViewById(R.id.configtv);
        if(configtv!=null){
            configtv.setText(configString);
        }
    }

    public void setClickAction(){
        // configtv is assigned only in setConfig, so this must run after it.
        configtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog is dismissed, and it must be registered
                // before the button can be tapped.
                buttonClickListner.okButtonClick();
                customPopUpConfigDialog.dismiss();
            }
        });
    }

    /**
     * Callback for the single button, run just before the dialog closes.
     */
    public interface OnPopUpConfigDialogButtonClickListener{
        public void okButtonClick();
    }

    public void setOnPopUpConfigDialogButtonClickListener(CustomPopUpConfigDialog.OnPopUpConfigDialogButtonClickListener listener){
        buttonClickListner = listener;
    }
}
