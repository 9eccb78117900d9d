/*
 * Shows BaseInfoSetting entries as a single-choice selector: each row has a name and a circle
 * whose background shows whether that entry is checked. The constructor checks the first entry and
 * clears the rest, and each circle tap does the same for the tapped entry, redraws every row and
 * passes the position to the optional listener. The view type marks each row as first, last or
 * middle, and each holder uses it once to decide which of its left and right lines stay visible.
 */
package com.vellario.gttax.adapter.baseinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;

import java.util.List;

/**
 * @describe : 异动信息管理界面：证件类型适配器
 */
public class BaseInfoTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseInfoSetting> settings;
    private Context context;

    public BaseInfoTypeAdapter(Context context, List<BaseInfoSetting> settings) {
        this.context = context;
        this.settings = settings;
        // The checked flags are set on the caller's own objects, and a null list is left alone
        // here.
        if (settings != null) {
            for (int i = 0; i < settings.size(); i++) {
                if (i == 0) {
                    settings.get(i).setChecked(true);
                } else {
                    settings.get(i).setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the first row, 1 the last and 2 any other. With 3 entries, positions 0, 1 and
        // 2 get 0, 2 and 1. With a single entry, position 0 matches first and gets 0.
        int viewType = 2;
        if (position == 0) {
            viewType = 0;
        } else if (position == settings.size() - 1) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_type_base_item, parent, false);
        // This replaces the inflated root's parameters, so the row wraps its content in both
        // directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TypeViewHolder(view, viewType);
    }

    /**
     * 类型选择事件监听
     */
    private OnTypeSelectedListener listener;

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TypeViewHolder viewHolder = (TypeViewHolder) holder;
        viewHolder.nameText.setText(settings.get(position).getFname());
        // Both branches set a background because a recycled holder may still show the previous
        // row's state.
        if (settings.get(position).isChecked()) {
            viewHolder.circleView.setBackgroundResource(R.drawable.shape_yuan_blue);
        } else {
            viewHolder.circleView.setBackgroundResource(R.drawable.shape_yuan_grey);
        }
        viewHolder.circleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing every other entry keeps exactly one entry checked.
                for (int i = 0; i < settings.size(); i++) {
                    if (i == position) {
                        settings.get(i).setChecked(true);
                    } else {
                        settings.get(i).setChecked(false);
                    }
                }
                // The whole list is refreshed because the previously checked row can be at any
                // position.
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener runs after the flags are updated, so it sees the new selection.
                    listener.onTypeSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView circleView;
        private TextView nameText;
        private View leftLine, rightLine;

        /**
         * RecyclerView only reuses a holder for the same view type, so the line visibility set
         * here at creation stays correct for every later bind.
         */
        private TypeViewHolder(View v, int viewType) {
            super(v);
            setupLines(viewType);
        }

        private void setupLines(int viewType) {
            circleView = itemView.findViewById(R.id.zhengjianIV);
            nameText = itemView.findViewById(R.id.zhengjianTV);
            leftLine = itemView.findViewById(R.id.lineViewLeft);
            rightLine = itemView.findViewById(R.id.lineViewRight);
            switch (viewType) {
                case 0:
                    // With one entry there is no neighbour on either side, so both lines are
                    // hidden.
                    if (settings.size() == 1) {
                        leftLine.setVisibility(View.INVISIBLE);
                        rightLine.setVisibility(View.INVISIBLE);
                    } else {
                        leftLine.setVisibility(View.INVISIBLE);
                        rightLine.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    leftLine.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    leftLine.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 类型选择事件监听
     */
    public interface OnTypeSelectedListener {
        /**
         * 类型选择事件监听
         *
         * @param position 位置
         */
        void onTypeSelected(int position);
    }
}
