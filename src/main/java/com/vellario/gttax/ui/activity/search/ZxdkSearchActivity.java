/*
 * Loads a list of detail records from the server, filtered by an optional type and an optional
 * start and end date, and shows them in a list or an empty view. initData looks up the views and
 * builds the loading dialog, and initView attaches the click handlers. refresh needs those views
 * and the dialog in place: it reads the user cache, requests the type list, binds an empty list to
 * the adapter and runs a first search. The type list, the chosen type index and the two date
 * labels feed the request that search builds. Results are copied into the one list the adapter
 * holds.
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
import com.vellario.gttax.adapter.search.ZxdkSearchAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.search.ZxdkSearch;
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
 * 专项附加扣除查询
 */
public class ZxdkSearchActivity extends BaseActivity {

    private ImageView backArrow;
    private RecyclerView resultRecycler;
    private LinearLayout invoiceTypeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView invoiceTypeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout noneLayout;
    private Button saveButton;

    /**
     * Index into invoiceTypes and invoiceTypeNames chosen in the type dialog; -1 means none is
     * chosen, and search then sends no specialType.
     */
    private int selectedType = -1;
    /**
     * This same list object is given to the adapter, so new results must be cleared and added into
     * it, not assigned as a new list, or notifyDataSetChanged would show nothing new.
     */
    private List<ZxdkSearch> searchResults;
    private ZxdkSearchAdapter adapter;
    private PreferencesHelper userCache;
    /**
     * Stays null until the asynchronous loadInvoiceTypes response arrives, so every reader checks
     * for null and for an empty list.
     */
    private List<UploadInvoiceMessage> invoiceTypes;
    /**
     * Built once, on the first type click, in the same order as invoiceTypes, so a dialog position
     * indexes both.
     */
    private String[] invoiceTypeNames;
    private Dialog loadingDialog;

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        saveButton = findView(R.id.btn1_header1_save);
        resultRecycler = findView(R.id.zxdkSearchRV);
        invoiceTypeLayout = findView(R.id.invoiceTypeLL);
        startTimeLayout = findView(R.id.startTimeLL);
        endTimeLayout = findView(R.id.endTimeLL);
        invoiceTypeText = findView(R.id.invoiceTypeTV);
        startTimeText = findView(R.id.startTimeTV);
        endTimeText = findView(R.id.endTimeTV);
        noneLayout = findView(R.id.noneLL);
        final TextView messageText = findView(R.id.messageTV);
        messageText.setText(UiHelper.getString(R.string.zxdk_search));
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
        // Must be set before loadInvoiceTypes and search run, since both read taxRegCode and
        // mobilephone from it.
        userCache = PreferencesHelper.getInstance();

        // Asynchronous, so the first search below usually runs before invoiceTypes is filled; that
        // search therefore sends no type filter.
        loadInvoiceTypes();

        setHeaderTitle(UiHelper.getString(R.string.home_3));
        backArrow.setVisibility(View.VISIBLE);

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("查询");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultRecycler.setLayoutManager(layoutManager);
        // The adapter keeps this list object for the life of the screen.
        searchResults = new ArrayList<>();
        adapter = new ZxdkSearchAdapter(this, searchResults);
        resultRecycler.setAdapter(adapter);

        // At this point both labels still show their placeholders, so the first query has no date
        // range.
        search();
    }

    @Override
    public void onItemClick(View view, int id) {
        if (!UiHelper.canClickNow()) {
            return;
        }

        switch (id) {
            case R.id.invoiceTypeLL:
                // If the types are not loaded yet, the fetch is retried and the user is asked to
                // try again; a later click can then find them.
                if (invoiceTypes == null || invoiceTypes.size() <= 0) {
                    loadInvoiceTypes();
                    AppHelper.showToast("获取数据失败，请稍后再试");
                } else {
                    // Once built, the names array is reused; a later reload of invoiceTypes does
                    // not rebuild it.
                    if (invoiceTypeNames == null) {
                        invoiceTypeNames = new String[invoiceTypes.size()];
                        for (int i = 0; i < invoiceTypes.size(); i++) {
                            invoiceTypeNames[i] = invoiceTypes.get(i).getCategoryTypeName();
                        }
                    }
                    DialogUtils.showSingleChoiceDialog(invoiceTypeNames, "请选择专项类型",
                            invoiceTypeText, new DialogUtils.OnSelectListener() {
                                @Override
                                public void onSelected(int position) {
                                    // The position is kept only as an index; search maps it back
                                    // to getCategoryType.
                                    selectedType = position;
                                }
                            });
                }
                break;
            case R.id.startTimeLL:
                // The picker is given the label itself, and search reads the chosen date back from
                // the label text.
                DialogUtils.showDatePicker(startTimeText, 2, null);
                break;
            case R.id.endTimeLL:
                DialogUtils.showDatePicker(endTimeText, 2, null);
                break;
            case R.id.btn1_header1_save:
                search();
                break;
            default:
                break;
        }
    }

    public void loadInvoiceTypes() {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userCache.getString("taxRegCode"));
        params.put("telephone", userCache.getString("mobilephone"));
        AuthorizedRequest.AuthCallback callback = new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // Only a result of "1" stores the types; any other result, a parse error or a
                // failure leaves invoiceTypes as it was.
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject jsonObj = (JSONObject) response.getAttributes();
                        // The attributes are cast to an org.json object, and the array is turned
                        // back into text so fastjson can map it to UploadInvoiceMessage objects.
                        JSONArray jsonArray = jsonObj.getJSONArray("baseData_Iit_SpecialFee_Type");
                        invoiceTypes = JSON.parseArray(jsonArray.toString(), UploadInvoiceMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        };
        AuthorizedRequest.postWithFiles(callback, ApiUrls.specialApprovalTypeListUrl, params);
    }

    private void search() {
        // The label text doubles as state: "开始日期" or "结束日期" means that date was not picked.
        String startDateStr = startTimeText.getText().toString();
        String endDateStr = endTimeText.getText().toString();

        // A range must have both ends or neither; picking only one date stops the search before
        // any request.
        if ("开始日期".equals(startDateStr) && !"结束日期".equals(endDateStr)) {
            showToast("请选择开始日期！");
            return;
        }
        if (!"开始日期".equals(startDateStr) && "结束日期".equals(endDateStr)) {
            showToast("请选择结束日期！");
            return;
        }
        // A positive compareYearMonth result is taken to mean the start is after the end, and the
        // search is stopped.
        if (!"开始日期".equals(startDateStr) && !"结束日期".equals(endDateStr) && DateUtils.compareYearMonth(startDateStr, endDateStr) > 0) {
            showToast("开始日期不能大于结束日期！");
            return;
        }

        // Shown only after the checks pass, so an early return never leaves the dialog open.
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userCache.getString("taxRegCode"));
        params.put("telephone", userCache.getString("mobilephone"));
        // The null and size checks keep get(selectedType) from running before the types arrive.
        if (invoiceTypes != null && invoiceTypes.size() > 0 && selectedType != -1) {
            params.put("specialType", invoiceTypes.get(selectedType).getCategoryType());
        }
        if (!"开始日期".equals(startDateStr) && !"结束日期".equals(endDateStr)) {
            // Dashes are removed, so a label such as "2019-01" is sent as "201901".
            params.put("taxperiodStart", startDateStr.replace("-", ""));
            params.put("taxperiodEnd", endDateStr.replace("-", ""));
        }

        AuthorizedRequest.AuthCallback callback = new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject jsonObj = (JSONObject) response.getAttributes();
                        JSONArray jsonArray = jsonObj.getJSONArray("approvalTaxperiodDetailList");
                        List<ZxdkSearch> items = JSON.parseArray(jsonArray.toString(), ZxdkSearch.class);
                        // An empty result only swaps the views; the old rows stay in
                        // searchResults, hidden with the list.
                        if (items.size() == 0) {
                            noneLayout.setVisibility(View.VISIBLE);
                            resultRecycler.setVisibility(View.GONE);
                        } else {
                            noneLayout.setVisibility(View.GONE);
                            resultRecycler.setVisibility(View.VISIBLE);
                            searchResults.clear();
                            searchResults.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("查询失败，请稍后再试！");
                    }
                } else {
                    showToast("查询失败，请稍后再试！");
                }
                // Dismissed after both the success and the failure results.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                showToast("查询失败，请稍后再试！");
            }
        };
        AuthorizedRequest.postWithFiles(callback, ApiUrls.listViewSpecialDetailUrl, params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxdk_search;
    }
}
