/*
 * Two-column item row that inflates a fixed layout holding two title/value TextView pairs and
 * exposes a setter for each of the four views. Every constructor inflates, so the setters work
 * however the view was created.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;

public class GzItemLinearLayout extends LinearLayout {

    private TextView title1;
    private TextView value1;
    private TextView title2;
    private TextView value2;

    public GzItemLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    public GzItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GzItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_gz_item, this, true);
        title1 = view.findViewById(R.id.titleTV1);
        value1 = view.findViewById(R.id.valueTV1);
        title2 = view.findViewById(R.id.titleTV2);
        value2 = view.findViewById(R.id.valueTV2);
    }

    /**
     * Each setter passes its text straight to a TextView that was looked up during inflation, so
     * the setters work from any point after construction.
     */
    public void setTitle1(String title) {
        title1.setText(title);
    }

    public void setValue1(String value) {
        value1.setText(value);
    }

    public void setTitle2(String title) {
        title2.setText(title);
    }

    public void setValue2(String value) {
        value2.setText(value);
    }
}
