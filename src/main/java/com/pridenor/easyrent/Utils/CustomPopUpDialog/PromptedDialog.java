/*
 * Agree/disagree dialog built from prompted_dialog_layout, whose message can hold clickable spans.
 * Setup order matters: call createDialog, then setCtx, because setMessage reads a colour through
 * that context, then setChild, which resolves the views the setters and setClickAction use. Each
 * button dismisses the static dialog first and then calls the matching listener method.
 */
package com.pridenor.easyrent.Utils.CustomPopUpDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridenor.easyrent.R;

public class PromptedDialog extends Dialog {

    /**
     * Replaced on every createDialog call; the click handlers dismiss this reference rather than
     * the instance they were attached on.
     */
    private static PromptedDialog dialog;
    private PromptedDialog.OnClickListener clickListner;
    /**
     * Not set by the constructor; only setCtx fills it, and setMessage needs it.
     */
    private Context context;

    public PromptedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PromptedDialog createDialog(Context context) {
        dialog = new PromptedDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.prompted_dialog_layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setCtx (Context c)
    {
        this.context = c;
    }

    private TextView titletv;
    private TextView messagetv;
    private TextView agreetv;
    private TextView disagreetv;

    public void setChild(){
        // Unlike the other dialogs, these lookups use this instance's own findViewById.
        titletv = findViewById(R.id.titletv);
        messagetv = findViewById(R.id.messagetv);
        agreetv = findViewById(R.id.agreetv);
        disagreetv = findViewById(R.id.disagreetv);
    }

    public void setTitle(String titleString){
        if(titletv!=null){
            titletv.setText(titleString);
        }
    }

    public void setMessage (CharSequence mmessage){
        if(messagetv!=null){
            // LinkMovementMethod lets ClickableSpans in the message, such as MyClickableSpan,
            // receive taps.
            messagetv.setMovementMethod(LinkMovementMethod.getInstance());
            // Only the hint colour changes, and the hint shows only while the text is empty.
            messagetv.setHintTextColor(context.getResources().getColor(R.color.mainClearColor));
            messagetv.setText(mmessage);
        }

    }

    public void setAgree (String agreeString){
        if(agreetv!=null){
            agreetv.setText(agreeString);
        }
    }

    public void setDisagree (String disagreeString){
        if(disagreetv!=null){
            disagreetv.setText(disagreeString);
        }
    }

    public void setClickAction(){
        agreetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closed, so it can open another dialog without this one still on screen.
                dialog.dismiss();
                clickListner.agreeClick();
            }
        });
        disagreetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickListner.disagreeClick();
            }
        });
    }

    /**
     * agreeClick and disagreeClick each fire after the dialog has been dismissed.
     */
    public interface OnClickListener{
        public void agreeClick();
        public void disagreeClick();
    }

    public void setOnClickListener(PromptedDialog.OnClickListener listener){
        clickListner = listener;
    }

}
