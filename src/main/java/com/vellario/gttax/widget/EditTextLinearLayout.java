/*
 * Labelled input row that inflates a title, an EditText and a status icon, reads the title from
 * attribute 0 of its styleable, and moves its XML id onto the EditText so lookups by that id reach
 * the input. A text watcher turns the icon into a completed mark once any text is typed, and back
 * to an uncompleted mark when the field is cleared.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;

public class EditTextLinearLayout extends LinearLayout {

    private EditText editText;

    public EditTextLinearLayout(Context context) {
        super(context);
    }

    public EditTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EditTextLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Only the two attribute-carrying constructors call this, so the Context-only constructor
     * inflates nothing and leaves editText null.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLinearLayout);
        String title = typedArray.getString(0);
        typedArray.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_edittext_check, this, true);
        editText = view.findViewById(R.id.guoET);
        TextView titleTV = view.findViewById(R.id.guoTV);
        final ImageView statusIV = view.findViewById(R.id.guoIV);
        titleTV.setText(title);

        // This is the same id handoff as the chooser row: the EditText gets this layout's id and
        // the layout's id becomes 0.
        editText.setId(getId());
        setId(0);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing shows the completed image and reveals the icon if it was INVISIBLE.
                // Clearing swaps to the uncompleted image only when the icon is already VISIBLE,
                // so an icon never revealed stays hidden. For example, typing 'a' makes the icon
                // complete and visible, and deleting it leaves the icon uncomplete and still
                // visible.
                if (!TextUtils.isEmpty(s)) {
                    statusIV.setImageResource(R.drawable.complete);
                    if (statusIV.getVisibility() == INVISIBLE) {
                        statusIV.setVisibility(VISIBLE);
                    }
                } else if (statusIV.getVisibility() == VISIBLE) {
                    statusIV.setImageResource(R.drawable.uncomplete);
                }
            }
        });
    }
}
