/*
 * Labelled selection row that inflates a title, a value TextView and a status icon, reads its
 * title from attribute 0 of the EditTextLinearLayout styleable, and hands its own XML id to the
 * value view. A text watcher on the value view hides the icon while the value is empty or still
 * the prompt string, and shows it once a real value is set.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;

public class ChooseLinearLayout extends LinearLayout {

    private TextView valueView;

    public ChooseLinearLayout(Context context) {
        super(context);
    }

    public ChooseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ChooseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 of this styleable is read as the title, and the array is recycled right away
        // because only that one string is needed.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLinearLayout);
        String title = typedArray.getString(0);
        typedArray.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_textview_check, this, true);
        TextView titleTV = view.findViewById(R.id.guoTV);
        valueView = view.findViewById(R.id.guoValueTV);
        final ImageView statusIV = view.findViewById(R.id.guoIV);

        titleTV.setText(title);
        // The value view takes over this container's id and the container's id becomes 0, so a
        // lookup by the id written in XML returns the inner TextView whose text callers set.
        valueView.setId(getId());
        setId(0);
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and the literal prompt string both count as no choice. The checks
                // only flip between VISIBLE and INVISIBLE, so an icon set to GONE elsewhere stays
                // gone.
                if (TextUtils.isEmpty(s) || "请选择".equals(s.toString())) {
                    if (statusIV.getVisibility() == VISIBLE) {
                        statusIV.setVisibility(INVISIBLE);
                    }
                } else if (statusIV.getVisibility() == INVISIBLE) {
                    statusIV.setVisibility(VISIBLE);
                }
            }
        });
    }


}
