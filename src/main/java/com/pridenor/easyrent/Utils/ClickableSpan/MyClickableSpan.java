/*
 * Span that draws its text in a fixed colour with an optional underline, while a tap on it does
 * nothing.
 */
package com.pridenor.easyrent.Utils.ClickableSpan;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
    private Context context;
    private int colorId;
    private boolean isUnderline;

    public MyClickableSpan(Context context,int colorId,boolean isUnderline){
        this.context = context;
        this.colorId = colorId;
        this.isUnderline = isUnderline;
    }

    @Override
    public void onClick(View widget) {
    }

    /**
     * Called when the text is drawn; colorId goes straight to setColor, so it must already be an
     * ARGB colour value, not a resource id.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        //设置颜色
        ds.setColor(colorId);
        //是否显示下划线
        ds.setUnderlineText(isUnderline);
    }

}
