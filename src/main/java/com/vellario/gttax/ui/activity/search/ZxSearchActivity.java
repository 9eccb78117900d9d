/*
 * Lets the user query special deduction records, optionally narrowed by a deduction type and a
 * year-month range, and shows them in a RecyclerView. refresh loads the type list asynchronously
 * into invoiceTypes, sets up one adapter over the shared results list, and runs a first unfiltered
 * query. The type row opens a single-choice dialog built from those types and stores the picked
 * index in selectedTypeIndex, which queryData turns into a type code. Each successful query
 * replaces the contents of results in place and notifies the adapter.
 */
package com.vellario.gttax.ui.activity.search;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.search.ZxSearchAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.search.ZxSearch;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.utils.DateUtils;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专项查询
 */
public class ZxSearchActivity extends BaseActivity {

    private ImageView backArrow;
    private Button saveButton;

    private LinearLayout invoiceTypeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView invoiceTypeText;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Dialog labels, built from invoiceTypes on the first open of the type dialog and reused on
     * every later open.
     */
    private String[] typeNames;

    private List<UploadInvoiceMessage> invoiceTypes;
    /**
     * Index into invoiceTypes and typeNames of the chosen type; -1 means none chosen, and
     * queryData then sends no type filter.
     */
    private int selectedTypeIndex = -1;

    /**
     * Backing list owned by resultAdapter; queryData clears and refills it instead of replacing
     * it, so the adapter must keep pointing at this same instance.
     */
    private List<ZxSearch> results;
    private RecyclerView resultList;
    private ZxSearchAdapter resultAdapter;
    private LinearLayout noneLayout;

    private PreferencesHelper userInfo;
    private Dialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zx_search;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        saveButton = findView(R.id.btn1_header1_save);

        resultList = findView(R.id.zxSearchRV);
        invoiceTypeLayout = findView(R.id.invoiceTypeLL);
        startTimeLayout = findView(R.id.startTimeLL);
        endTimeLayout = findView(R.id.endTimeLL);
        invoiceTypeText = findView(R.id.invoiceTypeTV);
        startTimeText = findView(R.id.startTimeTV);
        endTimeText = findView(R.id.endTimeTV);

        noneLayout = findView(R.id.noneLL);

        ((TextView) findView(R.id.messageTV)).setText(UiHelper.getString(R.string.zx_search));

        loadingDialog = UiHelper.createLoadingDialog(this, "查询中...", false);
    }

    @Override
    public void initView() {
        invoiceTypeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // userInfo must be assigned before loadInvoiceTypes and queryData, since both read the
        // registration code and phone number from it.
        userInfo = PreferencesHelper.getInstance();
        // The request is asynchronous, so invoiceTypes stays null until its response arrives; a
        // type click before then falls into the reload branch of onItemClick.
        loadInvoiceTypes();

        setHeaderTitle(UiHelper.getString(R.string.home_4));

        backArrow.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("查询");


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        results = new ArrayList<>();

        // The adapter and its list are created once per refresh; later queries only change the
        // list's contents.
        resultAdapter = new ZxSearchAdapter(ZxSearchActivity.this, results);
        resultList.setAdapter(resultAdapter);

        queryData();
    }



    @Override
    public void onItemClick(View view, int viewId) {
        if (UiHelper.canClickNow()) {
            switch (viewId) {
                case R.id.btn1_header1_save:
                    queryData();
                    break;
                case R.id.invoiceTypeLL:
                    // With no types loaded, the click retries loadInvoiceTypes and asks the user
                    // to try again instead of opening an empty dialog.
                    if (invoiceTypes != null && invoiceTypes.size() > 0) {
                        if (typeNames == null) {
                            typeNames = new String[invoiceTypes.size()];
                            for (int i = 0; i < invoiceTypes.size(); i++) {
                                typeNames[i] = invoiceTypes.get(i).getCategoryTypeName();
                            }
                        }
                        // invoiceTypeText is passed to the dialog, and only the index comes back
                        // through the listener; queryData maps that index into invoiceTypes, so
                        // typeNames and invoiceTypes must keep the same order.
                        DialogUtils.showSingleChoiceDialog(typeNames, "请选择专项类型", invoiceTypeText, new DialogUtils.OnSelectListener() {
                            @Override
                            public void onSelected(int selected) {
                                selectedTypeIndex = selected;
                            }
                        });
                    } else {
                        loadInvoiceTypes();
                        AppHelper.showToast("获取数据失败，请稍后再试");
                    }
                    break;
                case R.id.startTimeLL:
                    DialogUtils.showDatePicker(startTimeText, 2, null);
                    break;
                case R.id.endTimeLL:
                    DialogUtils.showDatePicker(endTimeText, 2, null);
                    break;
            }
        }
    }



    /**
     * Fetches the deduction type list using the same user identifiers as the query. A successful
     * response replaces invoiceTypes; a result other than "1", a parse error or a network failure
     * leaves it unchanged and shows the user no message.
     */
    public void loadInvoiceTypes() {
        Map<String, Object> map = new HashMap<>();
        map.put("taxRegCode", userInfo.getString("taxRegCode"));
        map.put("telephone", userInfo.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(MyResponse myResponse) {
                if ("1".equals(myResponse.getResult())) {
                    try {
                        JSONObject object = (JSONObject) myResponse.getAttributes();
                        JSONArray jsonArray = object.getJSONArray("baseData_Iit_SpecialFee_Type");
                        invoiceTypes = JSON.parseArray(jsonArray.toString(), UploadInvoiceMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        }, ApiUrls.specialApprovalTypeListUrl, map);
    }

    private void queryData() {
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        // Same placeholder rules as before: both dates unchosen or both chosen are allowed, one
        // alone is rejected, and a start later than the end is rejected.
        if ("开始日期".equals(startTime) && !"结束日期".equals(endTime)) {
            showToast("请选择开始日期！");
        } else if (!"开始日期".equals(startTime) && "结束日期".equals(endTime)) {
            showToast("请选择结束日期！");
        } else if (!"开始日期".equals(startTime) && !"结束日期".equals(endTime) &&
                DateUtils.compareYearMonth(startTime, endTime) > 0) {
            showToast("开始日期不能大于结束日期！");
        } else {
            loadingDialog.show();
            Map<String, Object> map = new HashMap<>();
            map.put("taxRegCode", userInfo.getString("taxRegCode"));
            map.put("telephone", userInfo.getString("mobilephone"));
            // The filter sends the category code of the chosen entry, while the dialog showed its
            // name; it is added only when the types are loaded and one was picked.
            if (invoiceTypes != null && invoiceTypes.size() > 0 && selectedTypeIndex != -1) {
                map.put("typeName", invoiceTypes.get(selectedTypeIndex).getCategoryType());
            }
            if (!"开始日期".equals(startTime) && !"结束日期".equals(endTime)) {
                // Dashes are removed so a dashed year-month is sent as six digits; with no range
                // chosen these keys are omitted.
                map.put("intoTaxperiodStart", startTime.replace("-", ""));
                map.put("intoTaxperiodEnd", endTime.replace("-", ""));
            }

            AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(MyResponse myResponse) {
                    if ("1".equals(myResponse.getResult())) {
                        try {
                            JSONObject object = (JSONObject) myResponse.getAttributes();
                            // specialApprovalViews is parsed straight into ZxSearch objects by
                            // fastjson's field mapping.
                            JSONArray jsonArray = object.getJSONArray("specialApprovalViews");
                            List<ZxSearch> zxSearchList = JSON.parseArray(jsonArray.toString(), ZxSearch.class);
                            // An empty result only swaps visibility; results keeps the previous
                            // rows, hidden behind the none layout.
                            if (zxSearchList.size() == 0) {
                                noneLayout.setVisibility(View.VISIBLE);
                                resultList.setVisibility(View.GONE);
                            } else {
                                noneLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                // Clearing and refilling in place keeps the adapter's reference
                                // valid before notifyDataSetChanged redraws the list.
                                results.clear();
                                results.addAll(zxSearchList);
                                resultAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("查询失败，请稍后再试！");
                        }
                    } else {
                        showToast("查询失败，请稍后再试！");
                    }
                    // Dismissed the same way after a success, a result other than "1", or a
                    // handled parse error.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure() {
                    loadingDialog.dismiss();
                    showToast("查询失败，请稍后再试！");
                }
            }, ApiUrls.listViewSpecialDeductionUrl, map);
        }
    }

}
