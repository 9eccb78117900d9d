/*
 * Lists users, each with a company line, a name line and a checkbox, and lets at most one user be
 * checked at a time. The checked state lives in each UserBean, not in the views: a click changes
 * the beans and then rebinds every row from them.
 */
package com.vellario.gttax.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.login.UserBean;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserBean> users;

    public UserAdapter(Context context, List<UserBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_user_item, parent,
                false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        final UserBean user = users.get(position);
        // The labels are joined with the getter results, so a null value appears as the text
        // "null".
        viewHolder.companyName.setText("公司：" + user.getOrgName());
        viewHolder.userName.setText("姓名：" + user.getName());
        viewHolder.checkBox.setChecked(user.isChecked());
        // The click decides from the bean's state, not the box's, so the box's own toggle is
        // overwritten by the rebind below.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: checking one user unchecks all others
                if (user.isChecked()) {
                    // Tapping the checked user leaves no user checked.
                    user.setChecked(false);
                } else {
                    // Clearing every bean before checking this one keeps the at-most-one rule:
                    // checking the third user after the first unchecks the first.
                    for (UserBean bean : users) {
                        bean.setChecked(false);
                    }
                    user.setChecked(true);
                }
                // A full rebind is needed because one click can change any number of rows.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView companyName, userName;

        private UserViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            checkBox = itemView.findViewById(R.id.userCB);
            companyName = itemView.findViewById(R.id.companyNameTV);
            userName = itemView.findViewById(R.id.userNameTV);
        }
    }
}
