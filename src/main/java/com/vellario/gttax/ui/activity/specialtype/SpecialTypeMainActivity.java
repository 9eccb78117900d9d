/*
 * Sets up one section page from the "type" extra that SpecialTypeActivity passes. refresh switches
 * on that value to set the header title and the notice text. For "znjy" it also adds
 * ZnjyStep1Fragment into the container. The other five known values show only the title and text.
 */
package com.vellario.gttax.ui.activity.specialtype;

import android.app.Dialog;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.ui.childedu.ZnjyStep1Fragment;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;

/**
 * 专项类型页面，按传入的 type 显示对应标题和说明
 */

public class SpecialTypeMainActivity extends BaseActivity {

    private ImageView backArrow;
    private TextView messageText;
    private PreferencesHelper userCache;
    /**
     * The last fragment added by addFragment; it stays null for every type except "znjy".
     */
    private BaseFragment fragment = null;
    private Dialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_type_main;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        messageText = findView(R.id.messageTV);

        loadingDialog = UiHelper.createLoadingDialog(this, "上传中，请稍候...", false);
    }

    @Override
    public void initView() {
    }

    @Override
    public void refresh() {
        // The cache instance is taken on each refresh.
        userCache = PreferencesHelper.getInstance();

        backArrow.setVisibility(View.VISIBLE);

        // The value comes from SpecialTypeActivity.startSpecialType; a value with no matching case
        // falls to default and leaves the title and text unchanged.
        String type = getIntent().getStringExtra("type");
        switch (type) {
            case "znjy":
                //子女教育
                setHeaderTitle("子女教育");
                messageText.setText(UiHelper.getString(R.string.wxtx_znjy));
                // This is the only case that puts content in the container.
                addFragment(new ZnjyStep1Fragment());
                break;
            case "jxjy":
                //继续教育
                setHeaderTitle("继续教育");
                messageText.setText(UiHelper.getString(R.string.wxtx_jxjy_xl));
                break;
            case "dbyl":
                //大病医疗
                setHeaderTitle("大病医疗");
                messageText.setText(UiHelper.getString(R.string.wxtx_dbyl));
                break;
            case "zfdklx":
                //住房贷款利息
                setHeaderTitle("住房贷款利息");
                messageText.setText(UiHelper.getString(R.string.wxtx_zfdklx));
                break;
            case "zfzj":
                //住房租金
                setHeaderTitle("住房租金");
                messageText.setText(UiHelper.getString(R.string.wxtx_zfzj));
                break;
            case "zylr":
                //赡养老人
                setHeaderTitle("赡养老人");
                messageText.setText(UiHelper.getString(R.string.wxtx_zylr));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int id) {
        // Blocks clicks that come too soon after the last one; no view id is handled after this
        // check.
        if (!UiHelper.canClickNow()) {
            return;
        }
    }

    private void addFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its getClassName value, so the fragment manager can find it
        // later by that tag.
        transaction.add(R.id.flt_submit_invoice_container, fragment, fragment.getClassName());
        // commit schedules the transaction, so the fragment is attached after refresh returns, not
        // at this line.
        transaction.commit();
        // The reference is stored when the transaction is committed, not when the fragment is
        // attached.
        this.fragment = fragment;
    }
}
