/*
 * Shows a menu of eight rows and opens a screen for the row tapped. Two rows open their own
 * activities directly. The other six open SpecialTypeMainActivity and pass a "type" extra that
 * picks what that screen shows. initData finds the rows and registers this activity as their click
 * handler, and refresh sets the header title and shows the back arrow.
 */
package com.vellario.gttax.ui.activity.specialtype;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.ui.activity.baseinfo.QuestionnaireActivity;
import com.vellario.gttax.ui.activity.baseinfo.UploadIdCardActivity;
import com.vellario.gttax.utils.UiHelper;

/**
 * 专项申报界面,8块
 */

public class SpecialTypeActivity extends BaseActivity {

    /**
     * Kept as a field because refresh, not initData, makes it visible.
     */
    private ImageView backArrow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_type;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);

        // The rows are local because only their ids are needed later, in onItemClick.
        LinearLayout uploadIdCardLayout = findView(R.id.uploadIdCardLL);
        LinearLayout wenjuanLayout = findView(R.id.wenjuanLL);
        LinearLayout znjyLayout = findView(R.id.znjyLL);
        LinearLayout jxjyLayout = findView(R.id.jxjyLL);
        LinearLayout zfdklxLayout = findView(R.id.zfdklxLL);
        LinearLayout zfzjLayout = findView(R.id.zfzjLL);
        LinearLayout zylrLayout = findView(R.id.zylrLL);
        LinearLayout dbylLayout = findView(R.id.dbylLL);

        uploadIdCardLayout.setOnClickListener(this);
        wenjuanLayout.setOnClickListener(this);
        znjyLayout.setOnClickListener(this);
        jxjyLayout.setOnClickListener(this);
        zfdklxLayout.setOnClickListener(this);
        zfzjLayout.setOnClickListener(this);
        zylrLayout.setOnClickListener(this);
        dbylLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void refresh() {
        setHeaderTitle(UiHelper.getString(R.string.home_1));

        backArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View v, int id) {
        switch (id) {
            case R.id.uploadIdCardLL:
                // These two rows start their target screens with no extras.
                startActivity(new Intent(this, UploadIdCardActivity.class));
                break;
            case R.id.wenjuanLL:
                startActivity(new Intent(this, QuestionnaireActivity.class));
                break;
            case R.id.znjyLL:
                startSpecialType("znjy");
                break;
            case R.id.jxjyLL:
                startSpecialType("jxjy");
                break;
            case R.id.zfdklxLL:
                startSpecialType("zfdklx");
                break;
            case R.id.zfzjLL:
                startSpecialType("zfzj");
                break;
            case R.id.zylrLL:
                startSpecialType("zylr");
                break;
            case R.id.dbylLL:
                startSpecialType("dbyl");
                break;
            default:
                break;
        }
    }

    /**
     * The string passed here must match one of the case labels in SpecialTypeMainActivity.refresh
     * ("znjy", "jxjy", "zfdklx", "zfzj", "zylr", "dbyl"), or that screen sets no title or text.
     */
    private void startSpecialType(String type) {
        Intent intent = new Intent(this, SpecialTypeMainActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
