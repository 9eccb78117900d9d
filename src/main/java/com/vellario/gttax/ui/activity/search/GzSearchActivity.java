/*
 * Lets the user query income records over an optional year-month range and shows each returned row
 * as a card in a RecyclerView. initData binds the views and builds the loading dialog, and
 * initView hooks the two date rows to the click handler. refresh reads the stored user info, sets
 * up the header and list, then runs a first query. queryData checks the two date labels and posts
 * the request. Its callback turns the column-title list and the row objects into GzColData items
 * for a new GzAdapter, or shows the empty layout.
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
import com.vellario.gttax.adapter.search.GzAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.search.GzColData;
import com.vellario.gttax.bean.search.GzColTitle;
import com.vellario.gttax.bean.search.GzItem;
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
import org.json.JSONObject;

/**
 * 工资查询
 */
public class GzSearchActivity extends BaseActivity {

    private ImageView backArrow;
    private Button saveButton;

    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView startTimeText;
    private TextView endTimeText;

    private RecyclerView resultList;
    private Dialog loadingDialog;
    private PreferencesHelper userInfo;
    private LinearLayout noneLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gz_search;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        saveButton = findView(R.id.btn1_header1_save);

        resultList = findView(R.id.gzSearchRV);
        startTimeLayout = findView(R.id.startTimeLL);
        endTimeLayout = findView(R.id.endTimeLL);
        startTimeText = findView(R.id.startTimeTV);
        endTimeText = findView(R.id.endTimeTV);

        noneLayout = findView(R.id.noneLL);

        ((TextView) findView(R.id.messageTV)).setText(UiHelper.getString(R.string.gz_search));

        // The dialog is created once here and reused; queryData shows it before each request and
        // every callback path dismisses it.
        loadingDialog = UiHelper.createLoadingDialog(this, "查询中...", false);
    }

    @Override
    public void initView() {
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // userInfo must be set before queryData runs, because every request reads the tax
        // registration code and phone number from it.
        userInfo = PreferencesHelper.getInstance();
        setHeaderTitle(UiHelper.getString(R.string.home_5));

        backArrow.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("查询");


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);

        // On first display both labels still hold their placeholder texts, so this query is sent
        // without any period fields.
        queryData();
    }



    @Override
    public void onItemClick(View view, int viewId) {
        // Nothing runs unless UiHelper.canClickNow() returns true.
        if (UiHelper.canClickNow()) {
            switch (viewId) {
                case R.id.btn1_header1_save:
                    queryData();
                    break;
                case R.id.startTimeLL:
                    // The picker is given the label view itself; queryData later reads that view's
                    // text, strips dashes and compares it, so the label text is what carries the
                    // chosen month into the query.
                    DialogUtils.showDatePicker(startTimeText, 2, null);
                    break;
                case R.id.endTimeLL:
                    DialogUtils.showDatePicker(endTimeText, 2, null);
                    break;
            }
        }
    }



    private void queryData() {
        // A label still holding its placeholder text means that date was not chosen. Exactly one
        // chosen date is rejected, a start later than the end is rejected, and either no dates or
        // both dates go on to the request.
        final String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();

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
            if (!"开始日期".equals(startTime) && !"结束日期".equals(endTime)) {
                // Dashes are dropped so a dashed year-month is sent as plain digits, e.g. a
                // four-digit year, a dash and a two-digit month become six digits; with no range
                // chosen these keys are left out entirely.
                map.put("periodStart", startTime.replace("-", ""));
                map.put("periodEnd", endTime.replace("-", ""));
            }

            AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(MyResponse myResponse) {
                    // Only a result of "1" counts as success; any other result, and any exception
                    // while parsing below, ends in the same failure toast, and the dialog is
                    // dismissed after either path.
                    if ("1".equals(myResponse.getResult())) {
                        try {
                            JSONObject object = (JSONObject) myResponse.getAttributes();
                            // colTitle lists the columns in display order, and each object in
                            // colData.rows is keyed by a column's field name, so the titles decide
                            // how every row is read.
                            List<GzColTitle> colTitles = JSON.parseArray(object.getJSONArray("colTitle").toString(), GzColTitle.class);
                            JSONArray rows = object.getJSONObject("colData").getJSONArray("rows");
                            List<GzColData> list = new ArrayList<>();
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject jsonObject = rows.getJSONObject(i);
                                GzColData gzColData = new GzColData();
                                List<GzItem> gzItemList = new ArrayList<>();
                                // Fields a row lacks are skipped. A title containing 月份 fills the
                                // month and one containing 实发工资 fills the total, checked in that
                                // order; every other column, including one with a null title,
                                // becomes a GzItem in title order.
                                for (GzColTitle colTitle : colTitles) {
                                    if(jsonObject.has(colTitle.getField())) {
                                        String value = jsonObject.getString(colTitle.getField());
                                        if (colTitle.getTitle() != null && colTitle.getTitle().contains("月份")) {
                                            // yyyyMM -> yyyy年MM月
                                            if (value.length() == 6) {
                                                gzColData.setMonth(value.substring(0, 4) + "年" + value.substring(4) + "月");
                                            } else {
                                                // Values of any other length are stored as received.
                                                gzColData.setMonth(value);
                                            }
                                        } else if (colTitle.getTitle() != null && colTitle.getTitle().contains("实发工资")) {
                                            gzColData.setSumGZ(value);
                                        } else {
                                            gzItemList.add(new GzItem(colTitle.getTitle(), value));
                                        }
                                    }
                                }
                                gzColData.setGzItemList(gzItemList);
                                // A row is added even when none of its fields matched, so the list
                                // is empty only when rows itself is empty.
                                list.add(gzColData);
                            }
                            // An empty result hides the list and shows the none layout; any
                            // earlier adapter stays attached but hidden.
                            if (list.size() == 0) {
                                noneLayout.setVisibility(View.VISIBLE);
                                resultList.setVisibility(View.GONE);
                            } else {
                                noneLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                // Each non-empty result gets a fresh adapter rather than updating
                                // the old one.
                                GzAdapter adapter = new GzAdapter(GzSearchActivity.this, list);
                                resultList.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("查询失败，请稍后再试！");
                        }
                    } else {
                        showToast("查询失败，请稍后再试！");
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure() {
                    // Network-level failure: the dialog is dismissed first, then the same toast as
                    // for a rejected result.
                    loadingDialog.dismiss();
                    showToast("查询失败，请稍后再试！");
                }
            }, ApiUrls.viewListIncomesUrl, map);
        }
    }

}
