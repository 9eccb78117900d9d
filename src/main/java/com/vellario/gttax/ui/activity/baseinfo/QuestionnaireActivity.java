/*
 * Shows a questionnaire screen with a title and a visible back arrow, and the submit button closes
 * it with a success toast.
 */
package com.vellario.gttax.ui.activity.baseinfo;

import android.view.View;
import android.widget.ImageView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;

public class QuestionnaireActivity extends BaseActivity {
    private ImageView backArrow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_questionnaire;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
    }

    @Override
    public void initView() {

    }

    @Override
    public void refresh() {
        setHeaderTitle("问卷调查");
        backArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View v, int Id) {
        switch (Id) {
            case R.id.btn_submit:
                // finish only schedules the close, so the toast shown afterwards still appears.
                finish();
                showToast("提交成功");
                break;
        }
    }

}
