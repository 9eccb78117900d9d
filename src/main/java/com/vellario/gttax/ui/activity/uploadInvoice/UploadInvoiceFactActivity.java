/*
 * Runs the screen for filing one special deduction claim: the user picks a category, attaches up
 * to nine invoice images from the gallery or camera, fills in the fields that category needs, and
 * submits everything in one multipart upload. refresh() builds the invoice list and starts three
 * separate requests; the category response then triggers a fourth request that attaches
 * per-category settings. Picking a category shows a subset of option rows and recomputes the share
 * limit. Invoice edits update the declared total, and both paths finish in updateDeductionAmounts,
 * which reads its inputs back from TextView text, so those views' text acts as shared numeric
 * state. On submit, inputs are validated, images are prepared in the cache directory, and then the
 * files and a JSON parameter blob are posted.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.invoice.InvoiceAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;
import com.vellario.gttax.bean.baseinfo.BaseInfoStatus;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.bean.uploadInvoice.UploadFileMessage;
import com.vellario.gttax.bean.uploadInvoice.UploadFileType;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.UploadIdCardActivity;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.ImageCompressTask;
import com.vellario.gttax.utils.ImageFileUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.http.ImageUploader;
import com.vellario.gttax.utils.network.AuthorizedRequest;
import com.vellario.gttax.utils.permission.PermissionHandler;
import com.vellario.gttax.widget.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 上传发票
 */

public class UploadInvoiceFactActivity extends BaseActivity {

    /**
     * Source of taxRegCode and mobilephone, which every request here sends. It is assigned in
     * refresh(), so loadCategories() and the other request methods need refresh() to have run
     * first.
     */
    private PreferencesHelper userInfo;

    /**
     * The same list instance is handed to InvoiceAdapter, so adding items here and calling
     * notifyDataSetChanged is what puts them on screen.
     */
    private ArrayList<InvoiceMessage> invoiceList;
    private InvoiceAdapter invoiceAdapter;
    private ImageView backArrow;
    private RecyclerView invoiceRecyclerView;
    private LinearLayout emptyLayout;
    private TextView categoryText;
    private TextView totalAmountText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView shareMethodText;
    private TextView shareRatioText;
    private LinearLayout shareMethodLayout;
    private LinearLayout shareRatioLayout;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout shareAmountLayout;
    /**
     * Filled in a fixed order in initData; showOptionLayouts picks rows by their position in this
     * list, so reordering the add calls changes which rows each category shows.
     */
    private List<LinearLayout> optionLayouts = new ArrayList<>();
    private EditText siblingsEdit;
    private EditText childrenEdit;
    private TextView deductedAmountText;
    private TextView pendingDeductText;
    private TextView shareAmountText;
    private TextView remainingLimitText;
    private TextView carryAmountText;
    private EditText remarksEdit;
    private TextView remainingCharsText;
    private TextView tipText;

    /**
     * Stays null until loadCategories succeeds. Each picker checks it and triggers a new fetch
     * when it is null or empty.
     */
    private List<UploadInvoiceMessage> categoryList;
    /**
     * Monthly limit of the selected znjy or zylr category, parsed from its month limit string.
     * Starts at 0, so share calculations give 0 until one of those categories is chosen.
     */
    private double limitAmount = 0.00;
    /**
     * Recomputed only during submit validation, by summing every invoice amount, and sent as
     * fpSumAmount.
     */
    double invoiceTotal = 0.00;
    /**
     * These three label arrays are built once from categoryList on first use and then reused for
     * every later dialog.
     */
    private String[] categoryNames;
    private String[] shareMethodNames;
    private String[] shareRatioNames;
    /**
     * Index into categoryList for the chosen category. It stays 0 until a selection is made and is
     * used to look up the template and the category passed to TypeBaseInfoActivity.
     */
    private int selectedCategoryIndex;
    /**
     * Set when a category is picked. It decides which rows are validated, which amount is sent and
     * which share id is looked up on submit.
     */
    private String selectedCategoryType;
    /**
     * Built when a capture starts and read again in onActivityResult to find the file the camera
     * wrote.
     */
    private String photoFileName = "";
    private EditText shareAmountEdit;
    /**
     * Shown when submission starts and dismissed in each upload callback.
     */
    private Dialog loadingDialog;
    /**
     * Previous approval data for the selected category. updateChildShare and updateSupportShare
     * use it to prefill and lock share fields.
     */
    private UploadInvoiceMessage.HistorySpecialApproval historyApproval;
    /**
     * Null until loadBaseInfoStatus succeeds; while it is null, checkBaseInfoStatus shows no
     * prompt.
     */
    private List<BaseInfoStatus> baseInfoStatusList;
    /**
     * Created once on first use and reused for every later category selection.
     */
    private CommonDialog statusDialog;
    private LinearLayout declareDeductLayout;
    private LinearLayout carryLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_invoice_fact;
    }

    /**
     * Binds the views and registers the ten optional rows whose visibility depends on the
     * category.
     */
    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        invoiceRecyclerView = findView(R.id.invoiceRV);
        emptyLayout = findView(R.id.emptyLL);
        categoryText = findView(R.id.sclxTV);
        totalAmountText = findView(R.id.sbjeTV);
        shareMethodLayout = findView(R.id.ftfsLL);
        shareRatioLayout = findView(R.id.ftlLL);
        LinearLayout childrenEduLayout = findView(R.id.znslLL);
        LinearLayout deductedAmountLayout = findView(R.id.ykdkjeLL);
        LinearLayout pendingDeductLayout = findView(R.id.nkdkjeLL);
        startDateLayout = findView(R.id.ksrqLL);
        endDateLayout = findView(R.id.jzrqLL);
        LinearLayout siblingsLayout = findView(R.id.xdjmsLL);
        LinearLayout monthLimitLayout = findView(R.id.ykdkzgjeLL);
        LinearLayout remainingLimitLayout = findView(R.id.nkdkzgjeLL);

        // The add order sets the indexes that showOptionLayouts and the category switch rely on.
        optionLayouts.add(shareMethodLayout);
        optionLayouts.add(shareRatioLayout);
        optionLayouts.add(childrenEduLayout);
        optionLayouts.add(deductedAmountLayout);
        optionLayouts.add(pendingDeductLayout);
        optionLayouts.add(startDateLayout);
        optionLayouts.add(endDateLayout);
        optionLayouts.add(siblingsLayout);
        optionLayouts.add(monthLimitLayout);
        optionLayouts.add(remainingLimitLayout);

        startDateText = findView(R.id.ksrqTV);
        endDateText = findView(R.id.jzrqTV);
        shareMethodText = findView(R.id.ftfsTV);
        siblingsEdit = findView(R.id.xdjmsET);
        shareRatioText = findView(R.id.ftlTV);
        childrenEdit = findView(R.id.znslET);
        deductedAmountText = findView(R.id.ykdkjeTV);
        pendingDeductText = findView(R.id.nkdkjeTV);
        shareAmountText = findView(R.id.ykdkzgjeTV);
        remainingLimitText = findView(R.id.nkdkzgjeTV);
        remarksEdit = findView(R.id.bzET);
        remainingCharsText = findView(R.id.leftTextNumTV);
        carryAmountText = findView(R.id.ndldjeTV);
        shareAmountLayout = findView(R.id.ftjeLL);
        shareAmountEdit = findView(R.id.ftjeET);
        tipText = findView(R.id.messageTV);
        declareDeductLayout = findView(R.id.sbdkjeLL);
        carryLayout = findView(R.id.ndldjeLL);

        loadingDialog = UiHelper.createLoadingDialog(this, "上传中，请稍候...", false);
    }

    @Override
    public void initView() {
        // The activity itself is the click listener for these rows, and the clicks are handled in
        // onItemClick.
        findView(R.id.sclxLL).setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        shareRatioLayout.setOnClickListener(this);
        shareMethodLayout.setOnClickListener(this);

        //开始监听输入框输入变化
        remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts chars in the current text. The toast appears only when the length
                // is exactly 100; this watcher does not cut the text.
                int number = s.toString().length();
                if (number == 100) {
                    showToast("最多只能输入100个字符");
                }
                //显示剩余字数
                remainingCharsText.setText("字数：" + number + "/100");
            }
        });

        //子女教育--监听输入框输入的子女数
        childrenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact text "0" is cleared. Clearing fires this watcher again with empty
                // text, and updateChildShare then resets the share to 0. Text such as "00" is
                // passed on, where parseInt gives 0 and the share becomes 0.
                String childrenCount = s.toString();
                if ("0".equals(childrenCount)) {
                    showToast("数量必须大于0");
                    childrenEdit.getText().clear();
                } else {
                    // false skips the history prefill, so what the user types is never overwritten
                    // by stored data.
                    updateChildShare(false);
                }
            }
        });

        //赡养老人--监听输入框输入的兄弟姐妹数
        siblingsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String siblingsCount = s.toString();
                // Like the children count, but any run of zeros ("0", "00") is cleared, as the
                // even split divides by it. The resulting empty text resets the share.
                if (siblingsCount.matches("0+")) {
                    showToast("数量必须大于0");
                    siblingsEdit.getText().clear();
                } else {
                    // Passes false so typed sibling counts are not replaced by history values.
                    updateSupportShare(false);
                }
            }
        });
    }

    /**
     * Builds the invoice list and adapter, then starts the category, status and ID card requests.
     * Their responses can arrive in any order.
     */
    @Override
    public void refresh() {
        userInfo = PreferencesHelper.getInstance();

        setHeaderTitle(UiHelper.getString(R.string.home_2));
        backArrow.setVisibility(View.VISIBLE);

        //初始化 “单据（票）”列表
        invoiceList = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(this, invoiceList);

        // The adapter calls this after it changes the invoice list or its amounts.
        invoiceAdapter.setListener(new InvoiceAdapter.InvoiceChangeListener() {
            @Override
            public void onChanged() {
                // This only hides the list when it becomes empty; addInvoices makes it visible
                // again.
                if (invoiceList.size() == 0) {
                    invoiceRecyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                //更新“申报金额”
                updateTotalAmount();
                updateDeductionAmounts();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        invoiceRecyclerView.setLayoutManager(manager);
        invoiceRecyclerView.setAdapter(invoiceAdapter);
        invoiceRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //获取专项附加扣除类型
        loadCategories();

        //获取用户的专项信息认证状态
        loadBaseInfoStatus();

        //检查用户是否上传了身份证照片
        checkIdCardUploaded();
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // Every click here, including submit, is dropped unless UiHelper.canClickNow() allows it.
        if (!UiHelper.canClickNow()) { return; }
        switch (viewId) {
            case R.id.pictureBT:  //从相册获取图片并上传
                try {
                    // Opens the Matisse image picker with up to nine selections; the result comes
                    // back as request code 0. A single pick of nine can still be rejected by
                    // checkInvoiceCount when images are already attached.
                    com.zhihu.matisse.Matisse.from(this)
                            .choose(com.zhihu.matisse.MimeType.ofImage(), false)
                            .countable(true)
                            .maxSelectable(9)
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                            .originalEnable(true)
                            .maxOriginalSize(0x0a)
                            .forResult(0);
                } catch (NullPointerException ignored) {
                }

                break;

            case R.id.camaraBT:  //从相机获取图片并上传
                PermissionHandler cameraHandler = new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // The timestamp gives each capture a new file name. The name is kept in a
                        // field because onActivityResult rebuilds the path from it.
                        photoFileName = "photoImage" + System.currentTimeMillis() + ".jpg";

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //加载系统的摄像机
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The file sits at the root of external storage. onActivityResult and
                        // submitInvoices both rebuild this same location from the name alone.
                        File file = new File(Environment.getExternalStorageDirectory(), photoFileName);

                        Uri photoUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //大于等于 Android 7.0
                            photoUri = FileProvider.getUriForFile(UploadInvoiceFactActivity.this,
                                    "com.vellario.gttax.FileProvider", file);
                        } else {
                            photoUri = Uri.fromFile(file);
                        }

                        //指定图片存储地址
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 1 is handled by the camera branch of onActivityResult.
                        startActivityForResult(cameraIntent, 1);
                    }
                };
                cameraHandler.setPermissionName(UiHelper.getString(R.string.permission_camera));
                // onGranted runs only after the camera permission is granted, so no capture intent
                // is sent without it.
                requestAppPermissions(new String[]{Manifest.permission.CAMERA}, cameraHandler);
                break;

            case R.id.sclxLL:  //“专项类型”
                if (categoryList != null && categoryList.size() > 0) {
                    // Labels are taken from categoryList in its order, so a dialog position maps
                    // directly to a categoryList index.
                    if (categoryNames == null) {
                        categoryNames = new String[categoryList.size()];
                        for (int i = 0; i < categoryList.size(); i ++) {
                            categoryNames[i] = categoryList.get(i).getCategoryTypeName();
                        }
                    }
                    //单项选择
                    DialogUtils.showSingleChoiceDialog(categoryNames, "请选择专项类型", categoryText, new DialogUtils.OnSelectListener() {
                        @Override
                        public void onSelected(int position) {
                            // Stores the index, type and history of the chosen category before the
                            // switch uses them.
                            selectedCategoryIndex = position;
                            selectedCategoryType = categoryList.get(position).getCategoryType();
                            String monthLimit = categoryList.get(position).getMonthLimitAmount();
                            String remainingLimit = categoryList.get(position).getYearLimitAmount();

                            historyApproval = categoryList.get(position).getHistorySpecialApproval();

                            String carryAmount = categoryList.get(position).getCanCarryAmount();
                            // A missing carry amount is shown as "0.00" instead of an empty field.
                            if (carryAmount == null) {
                                carryAmountText.setText("0.00");
                            } else {
                                carryAmountText.setText(carryAmount);
                            }

                            // Each case shows its option rows and writes one limit value that
                            // updateDeductionAmounts reads: monthly types set shareAmountText and
                            // yearly types set remainingLimitText. For example, "zfdklx" shows
                            // rows 5, 6 and 8 and puts the month limit in shareAmountText. A type
                            // not listed here leaves the rows and tip text as they were.
                            switch (selectedCategoryType) {
                                case "jxjy_xl"://继续教育-学历
                                    showOptionLayouts(8);
                                    shareAmountText.setText(monthLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_jxjy_xl));
                                    break;

                                case "jxjy_zyzg"://继续教育-专业资格
                                    showOptionLayouts(9);
                                    remainingLimitText.setText(remainingLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_jxjy_zyzg));
                                    break;

                                case "zfdklx"://住房贷款利息
                                    showOptionLayouts(5, 6, 8);
                                    shareAmountText.setText(monthLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_zfdklx));
                                    break;

                                case "dbyl"://大病医疗
                                    showOptionLayouts(9);
                                    remainingLimitText.setText(remainingLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_dbyl));
                                    break;

                                case "znjy": //子女教育
                                    showOptionLayouts(1, 2, 8);
                                    // limitAmount must be set before updateChildShare runs,
                                    // because the share formula multiplies by it.
                                    limitAmount = Double.valueOf(monthLimit);
                                    updateChildShare(true);
                                    tipText.setText(UiHelper.getString(R.string.wxtx_znjy));
                                    break;

                                case "zylr": //赡养老人
                                    showOptionLayouts(0, 7, 8);
                                    // Set before updateSupportShare, which divides or copies this
                                    // value into the share text.
                                    limitAmount = Double.valueOf(monthLimit);
                                    updateSupportShare(true);
                                    tipText.setText(UiHelper.getString(R.string.wxtx_zylr));
                                    break;

                                case "zfzj_1":
                                    showOptionLayouts(8);
                                    shareAmountText.setText(monthLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_zfzj));
                                    break;
                                case "zfzj_2":
                                    showOptionLayouts(8);
                                    shareAmountText.setText(monthLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_zfzj));
                                    break;
                                case "zfzj_3":
                                    showOptionLayouts(8);
                                    shareAmountText.setText(monthLimit);
                                    updateDeductionAmounts();
                                    tipText.setText(UiHelper.getString(R.string.wxtx_zfzj));
                                    break;
                            }

                            //仅大病医疗显示申报抵扣金额和结转金额
                            if ("dbyl".equals(selectedCategoryType)) {
                                declareDeductLayout.setVisibility(View.VISIBLE);
                                carryLayout.setVisibility(View.VISIBLE);
                            } else {
                                declareDeductLayout.setVisibility(View.GONE);
                                carryLayout.setVisibility(View.GONE);
                            }

                            //获取用户的专项附加信息录入状态
                            checkBaseInfoStatus();
                        }
                    });
                } else {
                    // With no categories loaded, this starts a new fetch and tells the user to try
                    // again, without opening any dialog.
                    loadCategories();
                    AppHelper.showToast("获取数据失败，请稍后再试");
                }
                break;

            case R.id.jzrqLL: //“结束日期”
                DialogUtils.showDatePicker(endDateText, 2, null);
                break;

            case R.id.ksrqLL: //“开始日期”
                DialogUtils.showDatePicker(startDateText, 2, null);
                break;

            case R.id.ftfsLL: // “分摊方式”
                if (categoryList != null && categoryList.size() > 0) {
                    // Labels come from the djfs list of the first category whose type is "zylr".
                    if (shareMethodNames == null) {
                        for (UploadInvoiceMessage category : categoryList) {
                            if ("zylr".equals(category.getCategoryType())) {
                                List<UploadInvoiceMessage.DjfsList> shareList = category.getDjfsList();
                                shareMethodNames = new String[shareList.size()];
                                for (int i = 0; i < shareList.size(); i ++) {
                                    shareMethodNames[i] = shareList.get(i).getText();
                                }
                                break;
                            }
                        }
                    }
                    //单项选择
                    DialogUtils.showSingleChoiceDialog(shareMethodNames, "请选择分摊方式", shareMethodText, new DialogUtils.OnSelectListener() {
                        @Override
                        public void onSelected(int position) {
                            // true allows the history prefill, which still runs only when the
                            // siblings field is empty.
                            updateSupportShare(true);
                        }
                    });
                } else {
                    loadCategories();
                    AppHelper.showToast("获取数据失败，请稍后再试");
                }
                break;

            case R.id.ftlLL: // “分摊率”
                if (categoryList != null && categoryList.size() > 0) {
                    if (shareRatioNames == null) {
                        for (UploadInvoiceMessage category : categoryList) {
                            if ("znjy".equals(category.getCategoryType())) {
                                // Child share ratios come from the separate _zn list of the "znjy"
                                // category, not from getDjfsList.
                                List<UploadInvoiceMessage.DjfsList> shareList = category.getDjfsList_zn();
                                LogUtils.logError("数据：" + JSON.toJSONString(shareList));
                                shareRatioNames = new String[shareList.size()];
                                for (int i = 0; i < shareList.size(); i ++) {
                                    shareRatioNames[i] = shareList.get(i).getText();
                                }
                                break;
                            }
                        }
                    }
                    //单项选择
                    DialogUtils.showSingleChoiceDialog(shareRatioNames, "请选择分摊率", shareRatioText, new DialogUtils.OnSelectListener() {
                        @Override
                        public void onSelected(int position) {
                            // Recomputes the child share right after a ratio is chosen; the
                            // history prefill runs only while the children field is empty.
                            updateChildShare(true);
                        }
                    });
                } else {
                    loadCategories();
                    AppHelper.showToast("获取数据失败，请稍后再试");
                }
                break;

            case R.id.mubanBT: //查看模板
                // "请选择" is the placeholder label, so matching it means no category has been picked
                // yet.
                String categoryType = categoryText.getText().toString();
                if ("请选择".equals(categoryType)) {
                    AppHelper.showToast("请选择专项类型！");
                    return;
                }
                // Uses the stored index, so the template always belongs to the category shown in
                // the label.
                String fileId = categoryList.get(selectedCategoryIndex).getTemplateFileId();
                if (fileId != null) {
                    Intent intent = new Intent(this, CheckMuBanActivity.class);
                    intent.putExtra("templateFileId", fileId);
                    startActivity(intent);
                } else {
                    AppHelper.showToast("暂无模板！");
                }
                break;

            case R.id.submitBT: //提交
                //检查是否选择了专项类型
                String category = categoryText.getText().toString();
                if ("请选择".equals(category)) {
                    AppHelper.showToast("请选择专项类型！");
                    return;
                }
                //大病医疗须上传图片附件
                if (invoiceList.size() == 0 && "dbyl".equals(selectedCategoryType)) {
                    AppHelper.showToast("请上传图片附件！");
                    return;
                }
                //检查数量和分摊率
                boolean isValid = true;
                if ("znjy".equals(selectedCategoryType)) {
                    String shareRatio = shareRatioText.getText().toString();
                    if ("请选择".equals(shareRatio)) {
                        isValid = false;
                        AppHelper.showToast("请选择分摊率！");
                    } else if (TextUtils.isEmpty(childrenEdit.getText().toString())) {
                        isValid = false;
                        AppHelper.showToast("请填写子女教育数量！");
                    }
                } else if ("zylr".equals(selectedCategoryType)) {
                    String shareMethod = shareMethodText.getText().toString();
                    if ("请选择".equals(shareMethod)) {
                        isValid = false;
                        AppHelper.showToast("请选择分摊方式！");
                    } else if (TextUtils.isEmpty(siblingsEdit.getText().toString())) {
                        isValid = false;
                        AppHelper.showToast("请填写兄弟姐妹数！");
                    } else if (shareAmountLayout.getVisibility() == View.VISIBLE) {
                        String amountStr = shareAmountEdit.getText().toString();
                        if (TextUtils.isEmpty(amountStr)) {
                            isValid = false;
                            AppHelper.showToast("请填写分摊金额！");
                        } else if (Double.valueOf(amountStr) > 2000 && "1".equals(siblingsEdit.getText().toString())) {
                            isValid = false;
                            AppHelper.showToast("分摊金额不能大于2000！");
                        } else if (Double.valueOf(amountStr) > 1000 && !"1".equals(siblingsEdit.getText().toString())) {
                            isValid = false;
                            AppHelper.showToast("分摊金额不能大于1000！");
                        }
                    }
                }

                if (isValid) {
                    //检查票据类型和金额
                    invoiceTotal = 0.00;
                    for (InvoiceMessage invoice : invoiceList) {
                        String type = invoice.getPhotoType();
                        if ("请选择".equals(type)) {
                            AppHelper.showToast("请选择图片类型！");
                            isValid = false;
                            break;
                        }
                        if (TextUtils.isEmpty(invoice.getMoney())) {
                            AppHelper.showToast("请输入单据（票）金额！");
                            isValid = false;
                            break;
                        }
                        invoiceTotal += Double.valueOf(invoice.getMoney());
                    }
                    //提交发票数据
                    if (isValid) {
                        submitInvoices();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or camera adds nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: //从相册选取发票
                    List<Uri> uriList = com.zhihu.matisse.Matisse.obtainResult(data);
                    if (uriList != null) {
                        List<InvoiceMessage> invoices = new ArrayList<>();
                        for (Uri uri : uriList) {
                            InvoiceMessage invoice = new InvoiceMessage();
                            invoice.setUri(uri);
                            invoices.add(invoice);
                        }
                        // The whole batch is added or rejected together; no partial batch is
                        // added.
                        if (checkInvoiceCount(invoices)) {
                            addInvoices(invoices);
                        }
                    }
                    break;

                case 1: //拍照获取发票照片
                    // Rebuilt from photoFileName. The exists check skips the case where the camera
                    // wrote nothing.
                    File file = new File(Environment.getExternalStorageDirectory() + "/"
                            + photoFileName);
                    if (file.exists()) {
                        Uri photoUri;
                        // The URI is built the same way as at capture, so submitInvoices can spot
                        // camera images by the provider authority in the URI text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //>=7.0
                            photoUri = FileProvider.getUriForFile(this, "com.vellario.gttax.FileProvider", file);
                        } else {
                            photoUri = Uri.fromFile(file);
                        }
                        LogUtils.logError("图片路径：" + photoUri);

                        //显示照片
                        InvoiceMessage invoice = new InvoiceMessage();
                        invoice.setUri(photoUri);
                        List<InvoiceMessage> invoices = new ArrayList<>();
                        invoices.add(invoice);
                        if (checkInvoiceCount(invoices)) {
                            addInvoices(invoices);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 检查发票数量
     */
    private boolean checkInvoiceCount(List<InvoiceMessage> invoices) {
        if (invoiceList.size() + invoices.size() > 9) {
            showToast("最多只能上传9张发票");
            return false;
        }
        return true;
    }

    /**
     * 显示发票
     */
    private void addInvoices(List<InvoiceMessage> invoices) {
        if (invoiceRecyclerView.getVisibility() == View.GONE) {
            invoiceRecyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
        }
        invoiceList.addAll(invoices);
        invoiceAdapter.notifyDataSetChanged();
    }

    /**
     * 提交发票
     */
    private void submitInvoices() {
        loadingDialog.show();

        final List<UploadFileMessage> fileMessages = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        // dirPath stays null when getExternalCacheDir() returns null and is passed on unchanged.
        String dirPath = null;
        if (getExternalCacheDir() != null) {
            dirPath = getExternalCacheDir().getAbsolutePath();
        }

        //先在缓存目录处理图片，再上传
        ImageCompressTask imageCompressTask = new ImageCompressTask(dirPath, files);
        imageCompressTask.setCallback(new ImageCompressTask.Callback() {
            @Override
            public void onStart() {
                for (InvoiceMessage invoiceMessage : invoiceList) {
                    UploadFileMessage fileMessage = new UploadFileMessage();
                    fileMessage.setTypeId(invoiceMessage.getPhotoTypeId());
                    fileMessage.setAmount(invoiceMessage.getMoney());
                    fileMessages.add(fileMessage);

                    //获取文件路径
                    File file;
                    // Camera images have content URIs under the app's provider authority. The last
                    // path segment is used as the file name and looked up at the external storage
                    // root where the capture was saved. Gallery URIs are resolved to a path by
                    // ImageFileUtils.
                    if (invoiceMessage.getUri().toString().contains("com.vellario.gttax.FileProvider")) {
                        //相机获取的图片
                        String[] names = invoiceMessage.getUri().toString().split("/");
                        String filename = names[names.length - 1];
                        file = new File(Environment.getExternalStorageDirectory() + "/" + filename);
                    } else {
                        //相册获取的图片
                        file = new File(ImageFileUtils.getPathFromUri(UploadInvoiceFactActivity.this, invoiceMessage.getUri()));
                    }
                    files.add(file);
                }
            }

            @Override
            public void onEnd() {
                //开始上传
                double totalAmount = 0.00;
                String cgfw;
                // jxjy_zyzg and dbyl submit the yearly deductible amount with criterionTime "1".
                // Every other type submits the monthly amount with "2".
                if ("jxjy_zyzg".equals(selectedCategoryType) || "dbyl".equals(selectedCategoryType)) {
                    //大病医疗和继续教育-专业资格提交年可抵扣金额
                    totalAmount = Double.valueOf(pendingDeductText.getText().toString());
                    cgfw = "1";
                } else {
                    totalAmount = Double.valueOf(deductedAmountText.getText().toString());
                    cgfw = "2";
                }
                //获取“分摊率”、“分摊方式”
                String childShare = null;
                String supportShare = null;
                if ("znjy".equals(selectedCategoryType)){
                    childShare = getShareId(shareRatioText);
                } else if ("zylr".equals(selectedCategoryType)){
                    supportShare = getShareId(shareMethodText);
                }

                Map<String, Object> params = new HashMap<>();
                params.put("taxRegCode", userInfo.getString("taxRegCode"));
                params.put("telephone", userInfo.getString("mobilephone"));
                params.put("typeName", selectedCategoryType);
                params.put("amount", totalAmount);
                params.put("fpSumAmount", invoiceTotal);
                params.put("remarks", remarksEdit.getText().toString());
                params.put("childrenNumber", childrenEdit.getText().toString());
                params.put("siblingsNumber", siblingsEdit.getText().toString());
                params.put("childShare", childShare);
                params.put("supportShare", supportShare);
                // A typed share amount wins. Otherwise the computed value in shareAmountText is
                // sent.
                String amountStr = shareAmountEdit.getText().toString();
                if (TextUtils.isEmpty(amountStr)) {
                    params.put("shareMoney", shareAmountText.getText().toString());
                } else {
                    params.put("shareMoney", amountStr);
                }
                params.put("criterionTime", cgfw);
                // Dates are sent with every "-" removed.
                params.put("housingLoanPeriod", startDateText.getText().toString().replace("-", ""));
                params.put("repaymentPeriod", endDateText.getText().toString().replace("-", ""));
                // The list goes through fastjson twice, so it is stored as a JSON structure and
                // not as a quoted string when params is serialized below.
                params.put("detailList", JSON.parse(JSON.toJSONString(fileMessages)));
                Map<String, Object> fileParams = new HashMap<>();
                // The whole parameter map travels as one form field, next to the image files.
                fileParams.put("specialAprovalData", JSON.toJSONString(params));

                new ImageUploader().upload(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        // Only result "1" counts as success. The activity then opens the success
                        // screen and finishes, so Back does not return to this form.
                        if ("1".equals(response.getResult())) {
                            loadingDialog.dismiss();
                            Intent intent = new Intent(UploadInvoiceFactActivity.this, UploadSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            loadingDialog.dismiss();
                            showToast("上传失败，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        showToast("上传失败，请稍后再试！");
                    }
                }, ApiUrls.saveSpecialApprovalNotCheckFileUrl, files, fileParams);
            }
        });
        // Starts the task; nothing in the lists is read until its onEnd callback.
        imageCompressTask.execute();
    }

    /**
     * 更新 “申报金额”
     */
    private void updateTotalAmount() {
        double totalAmount = 0;
        for (InvoiceMessage invoice : invoiceList) {
            if (!TextUtils.isEmpty(invoice.getMoney()) && !".".equals(invoice.getMoney())) {
                totalAmount += Double.valueOf(invoice.getMoney());
            }
        }
        // Empty amounts and a lone "." are skipped. Any other amount must parse as a double.
        // updateDeductionAmounts later reads this text back as a number.
        totalAmountText.setText(String.valueOf(totalAmount));
    }

    /**
     * Hides every optional row and then shows only the given indexes, so each call fully replaces
     * the previous category's layout.
     */
    private void showOptionLayouts(int... positions) {
        //默认隐藏所有控件
        for (LinearLayout layout : optionLayouts) {
            layout.setVisibility(View.GONE);
        }
        //显示需要显示的选项
        for (int i = 0; i < positions.length; i ++) {
            // Indices refer to the add order in initData: 0 shareMethodLayout, 1 shareRatioLayout,
            // 2 childrenEduLayout, 3 deductedAmountLayout, 4 pendingDeductLayout, 5 startDateLayout,
            // 6 endDateLayout, 7 siblingsLayout, 8 monthLimitLayout, 9 remainingLimitLayout. An
            // index of 10 or more throws IndexOutOfBoundsException.
            optionLayouts.get(positions[i]).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新子女教育的抵扣上限
     * 有历史申报数据时先回填分摊率和子女数
     */
    private void updateChildShare(boolean isDefault) {
        if (historyApproval != null && TextUtils.isEmpty(childrenEdit.getText().toString()) && isDefault) {
            String childShare = historyApproval.getChildShare();
            if (!TextUtils.isEmpty(childShare)) {
                outerLoop:
                for (UploadInvoiceMessage category : categoryList) {
                    if ("znjy".equals(category.getCategoryType())) {
                        List<UploadInvoiceMessage.DjfsList> djfsList = category.getDjfsList_zn();
                        for (UploadInvoiceMessage.DjfsList djfs : djfsList) {
                            if (childShare.equals(djfs.getId())) {
                                shareRatioText.setText(djfs.getText());
                                // A ratio restored from history locks its row, so the user cannot
                                // pick a different ratio afterwards.
                                shareRatioLayout.setClickable(false);
                                break outerLoop;
                            }
                        }
                        // The search stops after the first "znjy" category even if no id matched,
                        // leaving the ratio label unchanged.
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(historyApproval.getChildrenNumber())) {
                childrenEdit.setText(historyApproval.getChildrenNumber());
            }
        }
        //获取“分摊率”、“子女数”
        String shareRatio = shareRatioText.getText().toString();
        String childCount = childrenEdit.getText().toString();
        double totalShare = 0;
        //已选分摊率并填写了子女数时才计算
        if (!"请选择".equals(shareRatio) && !TextUtils.isEmpty(childCount)) {
            // For example, 2 children at "50%" with a limit of 1000 gives 2 × 50 × 1000 ÷ 100 =
            // 1000.0. With no ratio picked or an empty count, the share stays 0.
            int childNum = Integer.parseInt(childCount);
            double shareRatioDouble = Double.parseDouble(shareRatio.replace("%", ""));
            totalShare = childNum * shareRatioDouble * limitAmount / 100;
        }
        shareAmountText.setText(String.valueOf(totalShare));
        updateDeductionAmounts();
    }

    /**
     * 更新赡养老人的抵扣上限
     * 有历史申报数据时先回填分摊方式和兄弟姐妹数
     */
    private void updateSupportShare(boolean isDefault) {
        if (historyApproval != null && TextUtils.isEmpty(siblingsEdit.getText().toString()) && isDefault) {
            String supportShare = historyApproval.getSupportShare();
            if (!TextUtils.isEmpty(supportShare)) {
                outerLoop:
                for (UploadInvoiceMessage category : categoryList) {
                    if ("zylr".equals(category.getCategoryType())) {
                        List<UploadInvoiceMessage.DjfsList> shareList = category.getDjfsList();
                        for (UploadInvoiceMessage.DjfsList djfs : shareList) {
                            if (supportShare.equals(djfs.getId())) {
                                shareMethodText.setText(djfs.getText());
                                // Locks the share method row once a history value has been
                                // applied.
                                shareMethodLayout.setClickable(false);
                                break outerLoop;
                            }
                        }
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(historyApproval.getSiblingsNumber())) {
                siblingsEdit.setText(historyApproval.getSiblingsNumber());
            }
        }
        //历史数据中的赡养老人分摊方式不为空，或选择的是平均分摊，或尚未选择，则不显示手动填写分摊金额的控件
        if ((historyApproval != null && !TextUtils.isEmpty(historyApproval.getSupportShare()))
                || "平均分摊".equals(shareMethodText.getText().toString())
                || "请选择".equals(shareMethodText.getText().toString())) {
            shareAmountLayout.setVisibility(View.GONE);
        } else {
            shareAmountLayout.setVisibility(View.VISIBLE);
        }

        String siblingsCount = siblingsEdit.getText().toString();
        String shareMethod = shareMethodText.getText().toString();
        // A sibling count of "1" takes precedence over the method and gives the whole limit, such
        // as "2000.0". An even split of 2000 among 3 gives "666.67".
        if ("1".equals(siblingsCount)) {
            //如果兄弟姐妹数是1，则整个抵扣额度都是自己的
            shareAmountText.setText(limitAmount + "");
        } else if ("平均分摊".equals(shareMethod)) {
            //平均分摊
            if (!TextUtils.isEmpty(siblingsCount)) {
                int siblings = Integer.parseInt(siblingsCount);
                shareAmountText.setText(String.format("%.2f", limitAmount / siblings));
            } else {
                shareAmountText.setText("0.00");
            }
        } else if ("请选择".equals(shareMethod)){
            shareAmountText.setText("0.00");
        } else {//其他分摊方式：优先使用历史分摊金额
            // Any other method uses the stored history amount if there is one; otherwise it shows
            // "1000".
            if (historyApproval != null && !TextUtils.isEmpty(historyApproval.getShareMoney())) {
                shareAmountText.setText(historyApproval.getShareMoney());
            } else {
                shareAmountText.setText("1000");
            }
        }
        updateDeductionAmounts();
    }

    /**
     * 更新月、年可抵扣金额
     */
    private void updateDeductionAmounts() {
        String totalAmount = totalAmountText.getText().toString();
        String shareAmount = shareAmountText.getText().toString();
        String remainingLimit = remainingLimitText.getText().toString();

        if (TextUtils.isEmpty(shareAmount)) {
            shareAmount = "0";
        }
        if (TextUtils.isEmpty(remainingLimit)) {
            remainingLimit = "0";
        }
        if (!TextUtils.isEmpty(totalAmount)) {
            double sharedAmount = Double.valueOf(shareAmount);
            double remaining = Double.valueOf(remainingLimit);
            double totalAmountD = Double.valueOf(totalAmount);
            //取申报金额与月抵扣上限中较小的值
            if (totalAmountD <= sharedAmount) {
                deductedAmountText.setText(String.valueOf(totalAmountD));
            } else {
                deductedAmountText.setText(String.valueOf(sharedAmount));
            }
            //取申报金额与年抵扣上限中较小的值
            if (totalAmountD <= remaining) {
                pendingDeductText.setText(String.valueOf(totalAmountD));
            } else {
                pendingDeductText.setText(String.valueOf(remaining));
            }
        } else {
            deductedAmountText.setText("0.00");
            pendingDeductText.setText("0.00");
        }
    }

    /**
     * 获取专项附加扣除类型和文件类型
     */
    public void loadCategories() {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userInfo.getString("taxRegCode"));
        params.put("telephone", userInfo.getString("mobilephone"));
        AuthorizedRequest.post(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        JSONArray categoryArray = attributes.getJSONArray("baseData_Iit_SpecialFee_Type");
                        // Replaces the list, but any label arrays already built are kept.
                        categoryList = JSON.parseArray(categoryArray.toString(), UploadInvoiceMessage.class);
                        if (categoryList != null) {
                            loadBaseInfoSettings();
                        }

                        JSONArray fileTypeArray = attributes.getJSONArray("baseDate_file_type");
                        List<UploadFileType> fileTypes = JSON.parseArray(fileTypeArray.toString(), UploadFileType.class);
                        invoiceAdapter.setFileTypes(fileTypes);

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

    /**
     * 获取分摊方式或分摊率的代码
     */
    private String getShareId(TextView shareTV) {
        for (UploadInvoiceMessage category : categoryList) {
            if (selectedCategoryType.equals(category.getCategoryType())) {
                List<UploadInvoiceMessage.DjfsList> list;
                if ("znjy".equals(selectedCategoryType)){
                    list = category.getDjfsList_zn();
                } else {
                    list = category.getDjfsList();
                }
                for (UploadInvoiceMessage.DjfsList djfs : list) {
                    if (djfs.getText().equals(shareTV.getText().toString())) {
                        return djfs.getId();
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * 获取用户的基础信息认证状态
     */
    private void loadBaseInfoStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userInfo.getString("taxRegCode"));
        params.put("telephone", userInfo.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        baseInfoStatusList = JSON.parseArray(attributes.getJSONArray("dataList").toString(), BaseInfoStatus.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, ApiUrls.specialProofUrl, params, "formData");
    }

    /**
     * 检查当前选中的类型用户是否已提交认证资料
     */
    private void checkBaseInfoStatus() {
        if (statusDialog == null) {
            String[] messages = {
                    "当前选中的专项类型因您的基础信息暂未通过审核而无法提交，是否前去上传基础信息？", "确定", "取消"
            };
            statusDialog = new CommonDialog(this, messages);
            statusDialog.setListener(new CommonDialog.Listener() {
                @Override
                public void onConfirm() {
                    statusDialog.dismiss();
                    //跳转到相应的类型里进行上传
                    Intent intent = new Intent(UploadInvoiceFactActivity.this, TypeBaseInfoActivity.class);
                    // The category object is passed whole as an intent extra, for
                    // TypeBaseInfoActivity to use.
                    intent.putExtra("zx_category_type", categoryList.get(selectedCategoryIndex));
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    statusDialog.dismiss();
                }
            });
        }
        if (baseInfoStatusList != null) {
            boolean hasUploaded = false;
            //当前类型的基础资料未提交或未审核通过时提示
            for (BaseInfoStatus baseInfo : baseInfoStatusList) {
                if (selectedCategoryType.equals(baseInfo.getType())) {
                    hasUploaded = true;
                    if (!"2".equals(baseInfo.getApprovalStatus())) {
                        statusDialog.show();
                    }
                    break;
                }
            }
            if (!hasUploaded) {
                statusDialog.show();
            }
        }
    }

    /**
     * 检查用户是否已上传身份证信息
     */
    private void checkIdCardUploaded() {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userInfo.getString("taxRegCode"));
        params.put("telephone", userInfo.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        // optJSONObject returns null when the key is absent or is not an object,
                        // and both cases lead to the prompt.
                        JSONObject data = attributes.optJSONObject("data");
                        if (data == null) {
                            String[] messages = {
                                    "您还未上传个人身份证信息，是否前去上传？", "确定", "取消"
                            };
                            CommonDialog dialog = new CommonDialog(UploadInvoiceFactActivity.this, messages);
                            dialog.setListener(new CommonDialog.Listener() {
                                @Override
                                public void onConfirm() {
                                    dialog.dismiss();
                                    //跳转到身份证上传页面
                                    Intent intent = new Intent(UploadInvoiceFactActivity.this, UploadIdCardActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, ApiUrls.identityInfoUrl, params, "formData");
    }

    /**
     * 获取用户设置的专项附加信息
     */
    private void loadBaseInfoSettings() {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userInfo.getString("taxRegCode"));
        params.put("telephone", userInfo.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        List<BaseInfoSetting> infoSettings = JSON.parseArray(attributes.getJSONArray("dataList").toString(), BaseInfoSetting.class);
                        if (infoSettings != null) {
                            for (UploadInvoiceMessage category : categoryList) {
                                //找出与该专项类型对应的设置
                                List<BaseInfoSetting> list = new ArrayList<>();
                                for (BaseInfoSetting setting : infoSettings) {
                                    if (category.getCategoryType().equals(setting.getBdType())) {
                                        list.add(setting);
                                    }
                                }
                                category.setBaseInfoSettingList(list);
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
        }, ApiUrls.specialRelateUrl, params, "formData");
    }
}
