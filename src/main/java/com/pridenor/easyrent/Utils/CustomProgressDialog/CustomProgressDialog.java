/*
 * Builds a centered loading dialog from loading_layout with the CustomProgressDialog style, which
 * back press and outside touches cannot dismiss. createDialog stores the newest dialog in a static
 * field. createLayout then finds the tip text view in that stored dialog. setTips needs
 * createLayout to have run first, because tipstv stays null until then.
 */
package com.pridenor.easyrent.Utils.CustomProgressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pridenor.easyrent.R;

public class CustomProgressDialog extends Dialog {

    private TextView tipstv;
    private static CustomProgressDialog customProgressDialog = null;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        customProgressDialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading_layout);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(false);
        return customProgressDialog;
    }

    /**
     * [Summary]
     *       createLayout
     * [Remarks]
     *       初始化界面控件
     *
     */
    public void createLayout() {
        // Searches the dialog from the latest createDialog call, which is not necessarily this
        // instance.
        tipstv = customProgressDialog.findViewById(R.id.tipstv);
    }

    /**
     * [Summary]
     *       setTips
     * [Remarks]
     *       提示内容
     */
    public void setTips(String tips) {
        tipstv.setText(tips);
    }

}
