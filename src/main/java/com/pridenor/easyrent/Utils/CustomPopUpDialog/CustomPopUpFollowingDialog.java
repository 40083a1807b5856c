/*
 * Dialog built from popup_following_layout with a title, message, tips, a selectable row with a
 * check image, and a confirm button. The factory makes a centred, non-cancellable dialog and
 * stores it in a static field. setChild must run next, because it resolves every child view that
 * the setters and setClickAction depend on. Neither click closes the dialog: both only forward to
 * the registered listener, so any dismissal, or re-marking of the row through setSelectedBy, is up
 * to that listener.
 */
package com.pridenor.easyrent.Utils.CustomPopUpDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridenor.easyrent.R;

public class CustomPopUpFollowingDialog extends Dialog {

    /**
     * Static, so creating a new dialog makes setChild on any instance look up views in the newest
     * one.
     */
    private static CustomPopUpFollowingDialog customPopUpFollowingDialog;
    private OnPopUpConfigDialogClickListener clickListener;

    public CustomPopUpFollowingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CustomPopUpFollowingDialog createPopUpFollowingDialog(Context context) {
        customPopUpFollowingDialog = new CustomPopUpFollowingDialog(context, R.style.CustomProgressDialog);
        customPopUpFollowingDialog.setContentView(R.layout.popup_following_layout);
        Window window = customPopUpFollowingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        customPopUpFollowingDialog.setCancelable(false);
        customPopUpFollowingDialog.setCanceledOnTouchOutside(false);
        return customPopUpFollowingDialog;
    }

    private TextView titletv;
    private TextView messagetv;
    private TextView tipstv;
    private RelativeLayout selectedRel;
    private ImageView selectediv;
    private TextView configtv;

    /**
     * All lookups go through the static dialog; ids absent from the layout stay null, which the
     * text setters skip over, while setSelectedBy and setClickAction use these views directly.
     */
    public void setChild(){
        titletv = customPopUpFollowingDialog.findViewById(R.id.titletv);
        messagetv = customPopUpFollowingDialog.findViewById(R.id.messagetv);
        tipstv = customPopUpFollowingDialog.findViewById(R.id.tipstv);
        selectedRel = customPopUpFollowingDialog.findViewById(R.id.selectedRel);
        selectediv = customPopUpFollowingDialog.findViewById(R.id.selectediv);
        configtv = customPopUpFollowingDialog.findViewById(R.id.configtv);
    }

    public void setTitle(String titleString){
        if(titletv!=null){
            titletv.setText(titleString);
        }
    }

    public void setMessage (String messageString){
        if(messagetv!=null){
            messagetv.setText(messageString);
        }
    }

    public void setTips (String tipsString){
        if(tipstv!=null){
            tipstv.setText(tipsString);
        }
    }

    /**
     * 0 shows the unselected image and 1 the selected one; any other value leaves the image as it
     * is.
     */
    public void setSelectedBy (int isSelected){
        switch (isSelected){
            case 0:{
                selectediv.setBackgroundResource(R.drawable.unselected);
            }break;
            case 1:{
                selectediv.setBackgroundResource(R.drawable.selected);
            }break;
        }
    }

    public void setConfig (String configString){
        if(configtv!=null){
            configtv.setText(configString);
        }
    }

    public void setClickAction(){
        // A row tap only notifies the listener; the dialog stays open and the image is not toggled
        // here.
        selectedRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers call clickListener directly, so a listener must be set before the
                // user can tap.
                clickListener.selectedRelClick();
            }
        });
        configtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.configClick();

            }
        });
    }

    /**
     * configClick fires for the confirm text and selectedRelClick for the selectable row.
     */
    public interface OnPopUpConfigDialogClickListener{
        public void configClick();
        public void selectedRelClick();
    }

    public void setOnPopUpConfigDialogClickListener(CustomPopUpFollowingDialog.OnPopUpConfigDialogClickListener listener){
        clickListener = listener;
    }
}
