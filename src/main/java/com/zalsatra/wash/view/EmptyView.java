/*
 * Inflates the view_error layout into this LinearLayout and keeps references to its message
 * container, text and button. Callers then set the message text and button click listener, and
 * toggle the container's and button's visibility separately.
 */
package com.zalsatra.wash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatra.wash.R;

public class EmptyView extends LinearLayout {
    private LinearLayout layout_ViewMessage;
    private TextView textViewMessage;
    private Button buttonError;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * defStyleAttr is ignored; this delegates to the two-argument constructor.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context) {
        // With this as root, the inflated children attach directly to this view, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_error, this);
        layout_ViewMessage = (LinearLayout) findViewById(R.id.layout_ViewMessage);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        buttonError = (Button) findViewById(R.id.buttonError);
    }

    public void setMsg(String msg) {
        textViewMessage.setText(msg);
    }

    public void setButClickListener(View.OnClickListener listener) {
        buttonError.setOnClickListener(listener);
    }

    /**
     * isshow is passed straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
     * View.GONE, and it affects the inner container, not this view.
     */
    public void showView(int isshow) {
        layout_ViewMessage.setVisibility(isshow);
    }

    public void showButton(int isshow) {
        buttonError.setVisibility(isshow);
    }

}
