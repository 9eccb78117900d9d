/*
 * Shows one card per GzColData: a month, a total, and key/value items laid out two per
 * GzItemLinearLayout row inside parentLL. Rows are created in code: each new holder starts with
 * enough rows for the first card's items, and binding adds rows when a card needs more and hides
 * the surplus. Rows are only ever added, never removed. The text "null" in the data is shown as
 * empty for the month, the total and each item value.
 */
package com.vellario.gttax.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.search.GzColData;
import com.vellario.gttax.bean.search.GzItem;
import com.vellario.gttax.widget.GzItemLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GzColData> items;

    public GzAdapter(Context context, List<GzColData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_gz_item_bg, parent,
                false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GzViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GzViewHolder viewHolder = (GzViewHolder) holder;
        // "null" is compared as text; an actual null value is not matched by this check and goes
        // to setText as it is.
        viewHolder.month.setText("null".equals(items.get(position).getMonth()) ? ""
                : items.get(position).getMonth());
        viewHolder.sumGz.setText("null".equals(items.get(position).getSumGZ()) ? ""
                : items.get(position).getSumGZ());
        List<GzItemLinearLayout> rows = viewHolder.rows;
        List<GzItem> gzItemList = items.get(position).getGzItemList();
        // A card without an item list is treated as having no items, so all of its rows are
        // hidden.
        if (gzItemList == null) {
            gzItemList = new ArrayList<>();
        }
        GzItemLinearLayout linearLayout;
        // The holder's rows come from items.get(0) and the holder is reused for other cards: rows
        // this card lacks are added, and rows it does not fill are hidden.
        int count = (int) Math.ceil(gzItemList.size() / 2D);
        // count is ceil(size / 2): 5 items need 3 rows, 4 need 2 and 0 need none; if the holder
        // has fewer, new rows are appended to parentLL and kept in rows.
        while (rows.size() < count) {
            linearLayout = new GzItemLinearLayout(context);
            viewHolder.layout.addView(linearLayout);
            rows.add(linearLayout);
        }
        for (int i = 0; i < rows.size(); i++) {
            // Rows past count stay attached but GONE, so a holder that first showed a 6-item card
            // (3 rows) shows only 1 row for a 2-item card.
            rows.get(i).setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        // Each row shows two items
        for (int i = 0; i < gzItemList.size(); i++) {
            // Items map to row i / 2: items 0 and 1 go to row 0, items 2 and 3 to row 1.
            linearLayout = rows.get(i / 2);
            linearLayout.setTitle1(gzItemList.get(i).getKey());
            linearLayout.setValue1("null".equals(gzItemList.get(i).getValue()) ? ""
                    : gzItemList.get(i).getValue());
            // This moves i to the second item of the pair, and the loop header then moves on to
            // the next pair. With 5 items the last row gets only its first title and value, and
            // its second pair is emptied.
            i++;
            if (i >= gzItemList.size()) {
                linearLayout.setTitle2("");
                linearLayout.setValue2("");
                break;
            }
            linearLayout.setTitle2(gzItemList.get(i).getKey());
            linearLayout.setValue2("null".equals(gzItemList.get(i).getValue()) ? ""
                    : gzItemList.get(i).getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class GzViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView month, sumGz;
        /**
         * Rows in the order they sit in parentLL; the bind loop addresses this list by item index
         * / 2.
         */
        private List<GzItemLinearLayout> rows;

        private GzViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        /**
         * bindViews runs from the constructor and reads the adapter's items, so the starting rows
         * are sized by items.get(0) at the moment the holder is created. An empty list, or a first
         * card with no item list, leaves rows empty for onBindViewHolder to fill.
         */
        private void bindViews() {
            layout = itemView.findViewById(R.id.parentLL);
            month = itemView.findViewById(R.id.monthTV);
            sumGz = itemView.findViewById(R.id.sumGzTV);

            rows = new ArrayList<>();
            List<GzItem> gzItemList;
            int count;
            if (items != null && items.size() > 0) {
                gzItemList = items.get(0).getGzItemList();
                if (gzItemList != null) {
                    count = (int) Math.ceil(gzItemList.size() / 2D);
                    GzItemLinearLayout linearLayout;
                    for (int i = 0; i < count; i++) {
                        linearLayout = new GzItemLinearLayout(context);
                        layout.addView(linearLayout);
                        rows.add(linearLayout);
                    }
                }
            }
        }
    }
}
