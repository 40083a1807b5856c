/*
 * Builds a one-line search field with a clear mark beside it entirely in code, and forwards the
 * field's events to whichever listeners the owning screen has set. A TextWatcher shows the mark
 * only while there is text and passes every edit on, the editor-action hook turns the keyboard's
 * search key or Enter into an enter event, and a tap on the mark passes the current text on.
 * Listeners may be set at any time, even after text was typed, since each handler checks for null
 * at the moment it fires.
 */
package com.pridenor.easyrent.Controller.Common.Search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The order tab's search box: an EditText with a clear mark. Every text change, the keyboard's
 * search key and a tap on the clear mark are handed to the listeners.
 */
public class MFFairySearchView extends LinearLayout {

    /**
     * Gets the whole text after each change, including an empty string once the last character is
     * removed.
     */
    public interface OnEditChangeListener {
        void onEditChanged(String text);
    }

    public interface OnEnterClickListener {
        void onEnterClick(String text);
    }

    /**
     * Gets the text as it stands at the tap; the view itself leaves the field as it is, so
     * emptying it is up to the listener, for example through setSearchText("").
     */
    public interface OnClearClickListener {
        void onClick(String clearText);
    }

    public interface OnCancelClickListener {
        void onClick();
    }

    private EditText editText;
    private TextView cleartv;

    private OnEditChangeListener onEditChangeListener;
    private OnEnterClickListener onEnterClickListener;
    private OnClearClickListener onClearClickListener;
    private OnCancelClickListener onCancelClickListener;

    public MFFairySearchView(Context context) {
        this(context, null);
    }

    /**
     * No XML children are needed: the field gets width 0 with weight 1 so it takes all spare
     * width, and the mark keeps its wrapped width at the right end.
     */
    public MFFairySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setHint("请输入订单号");
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        cleartv = new TextView(context);
        cleartv.setText("×");
        cleartv.setTextSize(20);
        cleartv.setPadding(16, 0, 16, 0);
        // INVISIBLE rather than GONE keeps the mark's space, so the field does not change width
        // when the first character is typed or the last one removed.
        cleartv.setVisibility(INVISIBLE);
        addView(cleartv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs for text set through setSearchText, so setSearchText("QY1") shows
                // the mark and calls onEditChanged("QY1") just as typing would.
                cleartv.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                if (onEditChangeListener != null) {
                    onEditChangeListener.onEditChanged(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's search key arrives as IME_ACTION_SEARCH; a hardware Enter
                // comes with a key event whatever the action id, and the event is null for pure
                // keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (onEnterClickListener != null) {
                        onEnterClickListener.onEnterClick(editText.getText().toString());
                    }
                    // The action is consumed even with no listener set; any other action returns
                    // false and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        cleartv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClearClickListener != null) {
                    onClearClickListener.onClick(editText.getText().toString());
                }
            }
        });
    }

    /**
     * Goes through the TextWatcher above, so the mark and the edit listener follow the new text.
     */
    public void setSearchText(String text) {
        editText.setText(text);
    }

    public void setOnEditChangeListener(OnEditChangeListener listener) {
        onEditChangeListener = listener;
    }

    public void setOnEnterClickListener(OnEnterClickListener listener) {
        onEnterClickListener = listener;
    }

    public void setOnClearClickListener(OnClearClickListener listener) {
        onClearClickListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        onCancelClickListener = listener;
    }
}
