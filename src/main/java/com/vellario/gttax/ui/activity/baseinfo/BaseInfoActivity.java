/*
 * Shows the deduction material categories for the user, identified by the stored taxRegCode and
 * mobilephone preferences, built from three authorized requests. loadBaseInfo fetches the
 * categories and hands the same parsed objects to two follow-up requests. mergeStatus fills in
 * approval status and remarks and then publishes the objects to the adapter. attachSettings gives
 * each category its matching settings. Both follow-up requests start independently once the first
 * reply is parsed. ChangeBaseInfo events replace a single row in place, and two header rows open
 * the ID card upload and questionnaire screens.
 */
package com.vellario.gttax.ui.activity.baseinfo;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.baseinfo.UploadInvoiceAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;
import com.vellario.gttax.bean.baseinfo.BaseInfoStatus;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.event.ChangeBaseInfo;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.eventbusutil.EventBusUtil;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfoActivity extends BaseActivity {
    private PreferencesHelper config;
    private ImageView backArrow;
    private RecyclerView typeNameView;
    private LinearLayout uploadIdCardLayout;
    /**
     * The same list object is given to the adapter in refresh. Later updates clear and refill it
     * in place, so the adapter keeps seeing the current contents.
     */
    private List<UploadInvoiceMessage> invoiceMessages;
    private UploadInvoiceAdapter adapter;
    private Dialog loadingDialog;
    @Override
    public int getLayoutId() {
        return R.layout.activity_base_info;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        typeNameView = findView(R.id.typeNameRV);
        uploadIdCardLayout = findView(R.id.uploadIdCardLL);
        loadingDialog = UiHelper.createLoadingDialog(this, "加载中，请稍候...", false);
        EventBusUtil.register(this);
        LinearLayout questionnaireLL = findView(R.id.wenjuanLL);
        // This row and the upload row set up in initView give the two ids that onItemClick
        // handles.
        questionnaireLL.setOnClickListener(this);
    }

    @Override
    public void initView() {
        uploadIdCardLayout.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // config must be set here, before loadBaseInfo reads taxRegCode and mobilephone from it.
        config = PreferencesHelper.getInstance();
        setHeaderTitle(UiHelper.getString(R.string.home_1));
        backArrow.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        typeNameView.setLayoutManager(manager);
        // The adapter starts with an empty list. Rows appear only when mergeStatus publishes its
        // results.
        invoiceMessages = new ArrayList<>();
        adapter = new UploadInvoiceAdapter(this, invoiceMessages);
        typeNameView.setAdapter(adapter);
        typeNameView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        loadBaseInfo();
    }

    @Subscribe
    public void onEventMainThread(ChangeBaseInfo event) {
        UploadInvoiceMessage uploadInvoiceMessage = event.getUploadInvoiceMessage();
        String type = uploadInvoiceMessage.getCategoryType();
        // Only the first row with the same category type is replaced, and only that row is
        // redrawn. If no row matches, the event has no effect.
        for (int i = 0; i < invoiceMessages.size(); i++) {
            UploadInvoiceMessage message = invoiceMessages.get(i);
            if (message.getCategoryType().equals(type)) {
                invoiceMessages.set(i, uploadInvoiceMessage);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unRegister(this);
    }

    @Override
    public void onItemClick(View v, int Id) {
        switch (Id) {
            case R.id.uploadIdCardLL:
                startActivity(new Intent(this, UploadIdCardActivity.class));
                break;
            case R.id.wenjuanLL:
                startActivity(new Intent(this, QuestionnaireActivity.class));
                break;
        }
    }

    /**
     * 获取材料列表
     */
    public void loadBaseInfo() {
        // Shown here and dismissed in both callbacks as soon as the type list answers, so it
        // closes before the follow-up requests reply.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("taxRegCode", config.getString("taxRegCode"));
        map.put("telephone", config.getString("mobilephone"));
        AuthorizedRequest.post(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                loadingDialog.dismiss();
                // A result other than "1" leaves the list empty and shows no message.
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject object = ((JSONObject) response.getAttributes());
                        // Rows come from the baseData_Iit_SpecialFee_Type array in the reply's
                        // attributes, parsed into UploadInvoiceMessage objects.
                        JSONArray array = object.getJSONArray("baseData_Iit_SpecialFee_Type");
                        List<UploadInvoiceMessage> list = JSON.parseArray(array.toString(), UploadInvoiceMessage.class);
                        // Both follow-up requests get the same list, so the status and the
                        // settings they set land on the same objects.
                        if (list != null) {
                            //加载审批状态和备注
                            mergeStatus(list);
                            // 附加设置
                            attachSettings(list);
                        }
                    } catch (Exception e) {
                        // Any parse error ends here with a toast, including a missing array or
                        // attributes that are not a JSONObject.
                        e.printStackTrace();
                        showToast("获取数据失败，请稍后再试");
                    }
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                showToast("获取数据失败，请稍后再试");
            }
        }, ApiUrls.specialApprovalTypeListUrl, map);
    }

    /**
     * 加载审批状态和备注
     */
    private void mergeStatus(final List<UploadInvoiceMessage> list) {
        // Sends the same identity fields as loadBaseInfo, this time as form data.
        Map<String, Object> map = new HashMap<>();
        map.put("taxRegCode", config.getString("taxRegCode"));
        map.put("telephone", config.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject object = ((JSONObject) response.getAttributes());
                        JSONArray array = object.getJSONArray("dataList");
                        List<BaseInfoStatus> statusList = JSON.parseArray(array.toString(), BaseInfoStatus.class);
                        if (statusList != null && statusList.size() > 0) {
                            for (UploadInvoiceMessage invoiceMessage : list) {
                                for (BaseInfoStatus infoStatus : statusList) {
                                    // Each category takes the first status whose type equals its
                                    // category type. approvalStatus is overwritten only when the
                                    // status carries one, but remarks are always copied. For
                                    // example, a status of type X with no approval status and
                                    // remarks r keeps category X's own status and sets its remarks
                                    // to r.
                                    if (invoiceMessage.getCategoryType().equals(infoStatus.getType())) {
                                        if(infoStatus.getApprovalStatus()!=null){
                                            invoiceMessage.setApprovalStatus(infoStatus.getApprovalStatus());
                                        }
                                        invoiceMessage.setRemarks(infoStatus.getRemarks());
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        invoiceMessages.clear();
                        invoiceMessages.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // On a result other than "1", the categories are still shown as they were
                    // loaded.
                    invoiceMessages.clear();
                    invoiceMessages.addAll(list);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure() {
                // A failed request also shows the categories unchanged, so the screen never stays
                // empty once the type list arrived.
                invoiceMessages.clear();
                invoiceMessages.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }, ApiUrls.specialProofUrl, map, "formData");

    }

    /**
     * Gives each category a new list of the settings whose bdType equals its category type, and
     * the list is empty when none match. It changes only the objects in infoList and never touches
     * the displayed list or the adapter. A parse error or a failed request leaves those objects
     * without settings from this call.
     */
    private void attachSettings(final List<UploadInvoiceMessage> infoList) {
        Map<String, Object> map = new HashMap<>();
        map.put("taxRegCode", config.getString("taxRegCode"));
        map.put("telephone", config.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject object = ((JSONObject) response.getAttributes());
                        JSONArray array = object.getJSONArray("dataList");
                        List<BaseInfoSetting> settingList = JSON.parseArray(array.toString(), BaseInfoSetting.class);
                        if (settingList != null) {
                            for (UploadInvoiceMessage message : infoList) {
                                List<BaseInfoSetting> itemList=new ArrayList<>();
                                for(BaseInfoSetting baseInfoSetting:settingList){
                                    if(message.getCategoryType().equals(baseInfoSetting.getBdType())){
                                        itemList.add(baseInfoSetting);
                                    }
                                }
                                message.setBaseInfoSettingList(itemList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, ApiUrls.specialRelateUrl, map, "formData");
    }
}
