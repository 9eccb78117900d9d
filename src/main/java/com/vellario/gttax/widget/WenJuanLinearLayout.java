/*
 * Question options row that splits a comma-separated attribute into options and inflates one row
 * per option, labelled A, B, C and so on. The letter badges act as a single-choice group: the
 * tapped badge is filled and every other badge is outlined.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class WenJuanLinearLayout extends LinearLayout {

    /**
     * Holds the letter badges in option order, and the click listener walks this list to restyle
     * every badge on each tap.
     */
    private List<TextView> optionViews = new ArrayList<>();

    public WenJuanLinearLayout(Context context) {
        super(context);
    }

    public WenJuanLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions(context, attrs);
    }

    public WenJuanLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOptions(context, attrs);
    }

    private void initOptions(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WenJuanLinearLayout);
        String optionStr = typedArray.getString(0);
        typedArray.recycle();
        // A missing attribute adds no rows. Each option's letter is 'A' plus its index, so
        // "yes,no,maybe" yields A, B and C; past 26 options the labels run into the characters
        // after 'Z'.
        if (optionStr != null) {
            String[] options = optionStr.split(",");
            for (int i = 0; i < options.length; i++) {
                // Inflated with attachToRoot false so the row gets layout parameters from this
                // layout, then attached explicitly by addView.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_wenjuan, this, false);
                TextView abcdTV = view.findViewById(R.id.chooseTV);
                abcdTV.setOnClickListener(new OptionClickListener());
                abcdTV.setText(String.valueOf((char) ('A' + i)));
                optionViews.add(abcdTV);
                TextView contentTV = view.findViewById(R.id.contentTV);
                contentTV.setText(options[i]);

                addView(view);
            }
        }
    }

    private class OptionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A reference comparison picks out the tapped badge. Each badge gets its own listener
            // instance, which works because the listener holds no state.
            for (TextView optionView : optionViews) {
                if (v == optionView) {
                    optionView.setTextColor(UiHelper.getColor(R.color.white));
                    optionView.setBackgroundResource(R.drawable.shape_yuan_blue);
                } else {
                    optionView.setTextColor(UiHelper.getColor(R.color.THEME_BLUE));
                    optionView.setBackgroundResource(R.drawable.shape_yuan_blue_kong);
                }
            }
        }
    }
}
