/*
 * Hosts the first step of one special-deduction category, chosen by the "zx_category_type" extra,
 * and lets the user pick among the category types the server reports. initData fills two maps
 * keyed by the same category codes: one to a step fragment, one to a header label. It then shows
 * the matching fragment, falling back to "znjy". Category types for the chooser come from
 * requestCategoryData, which fills uploadMessages asynchronously. Fragments are added to a back
 * stack that onKeyDown walks, finishing the activity at the last entry.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.ui.zfdklx.ExpenseStep2Fragment;
import com.vellario.gttax.ui.zfdklx.FamilyMemberStep1Fragment;
import com.vellario.gttax.ui.zfdklx.IdentityStepFragment;
import com.vellario.gttax.ui.zfdklx.InvoiceStepOneFragment;
import com.vellario.gttax.ui.zfdklx.LoanStep1Fragment;
import com.vellario.gttax.ui.zfdklx.ZfzjStep1Fragment;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitInvoiceActivity extends BaseActivity {
    private FrameLayout container;
    private ImageView leftArrow;
    private TextView titleText;
    private List<UploadInvoiceMessage> uploadMessages;
    private String[] categoryNames;


    /**
     * Holds one fragment instance per code; "jxjy_xl" and "jxjy_zyzg" each get their own
     * ExpenseStep2Fragment.
     */
    private Map<String, BaseFragment> fragmentMap = new HashMap<>();
    private Map<String, String> categoryLabels = new HashMap<>();

    private BaseFragment currentFragment = null;
    /**
     * Holds the index picked in the gender picker shown for "zylr"; it stays 0 until a pick is
     * made.
     */
    public int selectedChildType = 0;
    /**
     * Holds the index picked in the category chooser; -1 means nothing picked yet.
     */
    private int selectedIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_invoice_page;
    }

    @Override
    public void initView() {
        container = findView(R.id.flt_submit_invoice_container);
        leftArrow = findView(R.id.iv_submit_invoice_header_left_arrow);
        titleText = findView(R.id.tv_submit_invoice_header_center_title);
        leftArrow.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View v, int id) {
        switch (id) {
            case R.id.iv_submit_invoice_header_left_arrow:
                finish();
                break;
            case R.id.iv_submit_invoice_header_right_icon:
                showCategoryChooser();
                break;
        }
    }

    public void showCategoryChooser() {
        if (uploadMessages != null && uploadMessages.size() > 0) {
            // The names are built once from the first non-empty list; later refreshes of
            // uploadMessages do not rebuild them.
            if (categoryNames == null) {
                categoryNames = new String[uploadMessages.size()];
                for (int i = 0; i < uploadMessages.size(); i++) {
                    categoryNames[i] = uploadMessages.get(i).getCategoryTypeName();
                }
            }
            // The dialog is given titleText along with the names; only the picked position is kept
            // here.
            DialogUtils.showSingleChoiceDialog(categoryNames, "请选择专项类型", titleText, new DialogUtils.OnSelectListener() {
                @Override
                public void onSelected(int pos) {
                    selectedIndex = pos;
                    LogUtils.logMessage("chooseType==" + selectedIndex);
                }
            });
        } else {
            // With no category data yet, this starts a fetch and shows the failure toast at once;
            // the user has to tap again once the response has arrived.
            requestCategoryData();
            AppHelper.showToast("获取数据失败，请稍后再试");
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        initView();
        //子女教育
        fragmentMap.put("znjy", new FamilyMemberStep1Fragment());
        //继续教育(学历)
        fragmentMap.put("jxjy_xl", new ExpenseStep2Fragment());
        //继续教育(职业资格)
        fragmentMap.put("jxjy_zyzg", new ExpenseStep2Fragment());
        //大病医疗
        fragmentMap.put("dbyl", new InvoiceStepOneFragment());
        //住房贷款利息
        fragmentMap.put("zfdklx", new LoanStep1Fragment());
        //住房租金
        fragmentMap.put("zfzj_1", new ZfzjStep1Fragment());
        //赡养老人
        fragmentMap.put("zylr", new IdentityStepFragment());

        categoryLabels.put("znjy", "子女教育");
        categoryLabels.put("jxjy_xl", "继续教育(学历)");
        categoryLabels.put("jxjy_zyzg", "继续教育(职业资格)");
        categoryLabels.put("dbyl", "大病医疗");
        categoryLabels.put("zfdklx", "住房贷款利息");
        categoryLabels.put("zfzj_1", "住房租金(一类)");
        categoryLabels.put("zylr", "赡养老人");

        // The extra must be one of the seven codes above, because the title and the fragment are
        // both looked up with it.
        String category = getIntent().getStringExtra("zx_category_type");
        if (TextUtils.isEmpty(category)) {
            category = "znjy";
        }

        titleText.setText(categoryLabels.get(category));
        currentFragment = fragmentMap.get(category);
        switchFragment(currentFragment, null);

        if (TextUtils.equals("zylr", category)) {
            // The picker writes into a throwaway TextView that is never shown, so only the picked
            // index in selectedChildType is kept.
            DialogUtils.showChildGenderPicker(new TextView(this), new DialogUtils.OnSelectListener() {
                @Override
                public void onSelected(int pos) {
                    selectedChildType = pos;
                }
            });
        }
    }

    /**
     * Adds `to` on top rather than replacing, hiding `from` first when one is given, so earlier
     * fragments keep their state beneath it.
     */
    public void switchFragment(BaseFragment to, BaseFragment from) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        ft.add(R.id.flt_submit_invoice_container, to, to.getClassName());
        // Each switch pushes one back-stack entry named by the fragment's class name; onKeyDown
        // relies on this count.
        ft.addToBackStack(to.getClassName());
        ft.commit();
    }

    public void requestCategoryData() {
        Map<String, Object> params = new HashMap<>();
        // The tax registration code and phone number come from stored preferences under
        // "taxRegCode" and "mobilephone".
        params.put("taxRegCode", PreferencesHelper.getInstance().getString("taxRegCode"));
        params.put("telephone", PreferencesHelper.getInstance().getString("mobilephone"));

        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                // Only a result of "1" is parsed; any other result, and onFailure, leave
                // uploadMessages unchanged.
                if ("1".equals(myResponse.getResult())) {
                    try {
                        JSONObject jsonObject = (JSONObject) myResponse.getAttributes();
                        JSONArray categoryJson = jsonObject.getJSONArray("baseData_Iit_SpecialFee_Type");
                        // Any exception while reading or parsing "baseData_Iit_SpecialFee_Type" is
                        // printed and swallowed, leaving uploadMessages as it was.
                        uploadMessages = JSON.parseArray(categoryJson.toString(), UploadInvoiceMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, ApiUrls.specialApprovalTypeListUrl, params);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With only the initial fragment left, back closes the activity instead of popping to
            // an empty container. With 2 entries, the next branch pops to 1, and the next back
            // press then finishes.
            if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                finish();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            }
            // The back key is always consumed here, so the default back handling never runs; with
            // 0 entries nothing happens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
