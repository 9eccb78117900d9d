/*
 * Hosts a multi-step entry screen for one deduction category, using the UploadInvoiceMessage
 * passed in the intent. Each BaseInfoSetting's fvalue code picks a step fragment, and a horizontal
 * tab list switches between those fragments. Fragments call back into uploadInvoice to compress
 * images and post their data, and into loadSavedData to prefill earlier records. A confirmed
 * upload swaps the step's content for a success panel and records savedFormData. onDestroy folds
 * savedFormData into the intent's message and broadcasts it on EventBus. Camera and gallery
 * results land in onActivityResult, which routes images to the current step and, for the identity
 * step, runs ID-card recognition.
 */
package com.vellario.gttax.ui.activity.baseinfo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.baseinfo.BaseInfoTypeAdapter;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.baseinfo.AnJieHeTongInfo;
import com.vellario.gttax.bean.baseinfo.BaseInfo;
import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;
import com.vellario.gttax.bean.baseinfo.DuShengZiNvInfo;
import com.vellario.gttax.bean.baseinfo.FenTanXieYiInfo;
import com.vellario.gttax.bean.baseinfo.HuJiInfo;
import com.vellario.gttax.bean.baseinfo.IdentityInfo;
import com.vellario.gttax.bean.baseinfo.PersonView;
import com.vellario.gttax.bean.baseinfo.ShouTaoFangInfo;
import com.vellario.gttax.bean.baseinfo.WuZhuFangInfo;
import com.vellario.gttax.bean.baseinfo.YiYaoFeiYongInfo;
import com.vellario.gttax.bean.baseinfo.ZhiChuPiaojuInfo;
import com.vellario.gttax.bean.baseinfo.ZiGeZhengShuInfo;
import com.vellario.gttax.bean.baseinfo.ZuLinHeTongInfo;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.event.ChangeBaseInfo;
import com.vellario.gttax.page.specialtype.DbylStep1Fragment;
import com.vellario.gttax.page.specialtype.SpecialTypeFragment;
import com.vellario.gttax.ui.listener.special.PersonListCallback;
import com.vellario.gttax.ui.childedu.ContinuingEduDegreeFragment;
import com.vellario.gttax.ui.childedu.ContinuingEduQualificationFragment;
import com.vellario.gttax.ui.childedu.SpecialLoanTypeFragment;
import com.vellario.gttax.ui.childedu.ZnjyStep1Fragment;
import com.vellario.gttax.ui.zfdklx.CertificateStep2Fragment;
import com.vellario.gttax.ui.zfdklx.CostSharingStep3Fragment;
import com.vellario.gttax.ui.zfdklx.ExpenseStep2Fragment;
import com.vellario.gttax.ui.zfdklx.ExpenseListStep2Fragment;
import com.vellario.gttax.ui.zfdklx.FamilyMemberStep1Fragment;
import com.vellario.gttax.ui.zfdklx.IdentityStepFragment;
import com.vellario.gttax.ui.zfdklx.InvoiceStepOneBaseFragment;
import com.vellario.gttax.ui.zfdklx.InvoiceStepOneFragment;
import com.vellario.gttax.ui.zfdklx.LoanStep1Fragment;
import com.vellario.gttax.ui.zfdklx.OnlyChildStep3Fragment;
import com.vellario.gttax.ui.zfdklx.FirstHomeStep2Fragment;
import com.vellario.gttax.ui.zfdklx.ZfzjStep1Fragment;
import com.vellario.gttax.ui.zfdklx.ZfzjStep2Fragment;
import com.vellario.gttax.utils.BitmapCompressUtils;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.ImageCompressTask;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;
import com.vellario.gttax.utils.network.HttpHelper;
import com.vellario.gttax.utils.http.ImageUploader;
import com.vellario.gttax.widget.UploadPhotoLinearLayout;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础信息录入页面
 */
public class TypeBaseInfoActivity extends BaseActivity {

    private ImageView backArrow;
    private LinearLayout znjyLayout;
    private EditText childrenCountEdit;
    private LinearLayout shareRateLayout;
    private TextView shareRateText;
    private LinearLayout zylrLayout;
    private TextView distributionModeText;
    private FrameLayout distributionContainer;
    private EditText siblingsCountEdit;
    private EditText shareMoneyEdit;
    private LinearLayout remarksLayout;
    private TextView remarksText;
    /**
     * Modal loading dialog that recognizeIdCard shows and dismisses on every outcome of the
     * recognition request; it is built once in initData with cancel disabled.
     */
    private Dialog recognitionDialog;
    /**
     * Modal loading dialog that stays up from the start of image compression until the upload
     * request reports success or failure.
     */
    private Dialog uploadDialog;
    private TextView messageText;
    private RecyclerView baseTypeList;

    /**
     * Labels for the share-rate picker, built lazily from getDjfsList_zn on the first tap and then
     * reused for the life of the activity.
     */
    private String[] shareRateItems;
    /**
     * Labels for the distribution-mode picker, built lazily from getDjfsList on the first tap.
     * validateForm later maps the chosen label back to its id by comparing text.
     */
    private String[] distributionItems;

    private PreferencesHelper userPrefs;
    /**
     * Step fragments in tab order. Positions are meant to line up with baseInfoSettings, because
     * tab clicks, getSettingValue and showUploadSuccess all index both lists with the same number.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * The visible step. It is set to the first fragment in initView and updated by switchFragment,
     * and every callback that targets "the current step" reads it. It stays null if no setting
     * produced a fragment.
     */
    private BaseFragment currentFragment = null;
    /**
     * Category descriptor read from the intent extra "zx_category_type". onDestroy mutates it and
     * posts it back through ChangeBaseInfo.
     */
    private UploadInvoiceMessage invoiceMessage;
    /**
     * Payload of the latest uploadInvoice call. It is replaced on each call, so a late success
     * callback reads the newest map rather than the one from its own call.
     */
    private Map<String, Object> formData;
    /**
     * Stays null until an upload succeeds. Its presence alone decides whether onDestroy writes
     * back and posts an event.
     */
    private Map<String, Object> savedFormData;
    private BaseInfoTypeAdapter adapter;
    private List<BaseInfoSetting> baseInfoSettings;
    /**
     * Category code such as "znjy", "zylr" or "zfdklx". It controls the hint text, the extra form
     * fields, validation and which keys onDestroy copies.
     */
    private String categoryType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_type_base_info;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);

        znjyLayout = findView(R.id.znjyLL);
        childrenCountEdit = findView(R.id.znslET);
        shareRateLayout = findView(R.id.ftlLL);
        shareRateText = findView(R.id.ftlTV);

        zylrLayout = findView(R.id.zylrLL);
        distributionModeText = findView(R.id.ftfsTV);
        // The distribution-mode text sits inside a FrameLayout, and that parent, not the TextView,
        // takes the click listener and is later made unclickable when a saved mode is prefilled.
        distributionContainer = (FrameLayout) distributionModeText.getParent();
        siblingsCountEdit = findView(R.id.xdjmsET);
        shareMoneyEdit = findView(R.id.ftjeET);

        remarksLayout = findView(R.id.remarksLL);
        remarksText = findView(R.id.remarksTV);

        // Both dialogs are created up front so that callbacks only call show and dismiss and never
        // build UI off the main path.
        recognitionDialog = UiHelper.createLoadingDialog(this, "智能识别中，请稍候...", false);
        uploadDialog = UiHelper.createLoadingDialog(this, "上传中，请稍候...", false);
        messageText = findView(R.id.messageTV);
        baseTypeList = findView(R.id.baseTypeRV);
    }

    @Override
    public void initListener() {
        // Rejects a count of exactly "0" by clearing the field. The check is a string equality, so
        // "00" or "01" pass through untouched and only a lone zero is caught.
        childrenCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString();
                // Clearing the text fires afterTextChanged again with "", which is not "0", so the
                // clear does not recurse.
                if ("0".equals(num)) {
                    showToast("数量必须大于0");
                    childrenCountEdit.getText().clear();
                }
            }
        });
        siblingsCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString();
                if ("0".equals(num)) {
                    showToast("数量必须大于0");
                    siblingsCountEdit.getText().clear();
                }
            }
        });
    }

    @Override
    public void initView() {
        userPrefs = PreferencesHelper.getInstance();
        backArrow.setVisibility(View.VISIBLE);
        // Casts the serializable extra without a null check, so the launching screen must always
        // supply "zx_category_type". The next lines dereference it immediately.
        invoiceMessage = (UploadInvoiceMessage) getIntent().getSerializableExtra("zx_category_type");
        LogUtils.logError("数据：" + JSON.toJSONString(invoiceMessage));
        setHeaderTitle(invoiceMessage.getCategoryTypeName());
        categoryType = invoiceMessage.getCategoryType();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal layout makes the settings list a tab strip. The adapter's selection position
        // is used directly as an index into fragments.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        baseTypeList.setLayoutManager(layoutManager);
        baseInfoSettings = invoiceMessage.getBaseInfoSettingList();
        adapter = new BaseInfoTypeAdapter(this, baseInfoSettings);
        adapter.setOnTypeSelectedListener(new BaseInfoTypeAdapter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int position) {
                // Assumes fragments has an entry at every adapter position. That holds only when
                // every setting produced a fragment in the loop below.
                switchFragment(fragments.get(position), currentFragment);
            }
        });
        baseTypeList.setAdapter(adapter);

        // Remarks are shown only for approval status "3" and only when a non-empty remark exists.
        // Otherwise remarksLayout keeps its layout default.
        if ("3".equals(invoiceMessage.getApprovalStatus())) {
            if (!TextUtils.isEmpty(invoiceMessage.getRemarks())) {
                remarksLayout.setVisibility(View.VISIBLE);
                remarksText.setText(invoiceMessage.getRemarks());
            }
        }

        // Sets the category hint text. The three "zfzj_*" codes share one hint, and an unlisted
        // code leaves messageText unchanged. Only "zylr" reveals and wires extra form fields.
        switch (categoryType) {
            case "znjy":
                messageText.setText(UiHelper.getString(R.string.wxtx_znjy));
                break;
            case "jxjy_xl":
                messageText.setText(UiHelper.getString(R.string.wxtx_jxjy_xl));
                break;
            case "jxjy_zyzg":
                messageText.setText(UiHelper.getString(R.string.wxtx_jxjy_zyzg));
                break;
            case "dbyl":
                messageText.setText(UiHelper.getString(R.string.wxtx_dbyl));
                break;
            case "zfdklx":
                messageText.setText(UiHelper.getString(R.string.wxtx_zfdklx));
                break;
            case "zfzj_1":
            case "zfzj_2":
            case "zfzj_3":
                messageText.setText(UiHelper.getString(R.string.wxtx_zfzj));
                break;
            case "zylr":
                zylrLayout.setVisibility(View.VISIBLE);

                distributionContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (invoiceMessage != null) {
                            // The labels are cached after the first tap, so a later change to
                            // getDjfsList would not be reflected.
                            if (distributionItems == null) {
                                List<UploadInvoiceMessage.DjfsList> djfsList = invoiceMessage.getDjfsList();
                                distributionItems = new String[djfsList.size()];
                                for (int i = 0; i < djfsList.size(); i++) {
                                    distributionItems[i] = djfsList.get(i).getText();
                                }
                            }
                            // The selection listener is empty. Any display of the chosen label is
                            // left to the dialog helper, which receives distributionModeText as
                            // its target.
                            DialogUtils.showSingleChoiceDialog(distributionItems, "请选择分摊方式", distributionModeText, new DialogUtils.OnSelectListener() {
                                @Override
                                public void onSelected(int position) {
                                }
                            });
                        }
                    }
                });

                // Prefills from an earlier approval. Each non-empty saved value is written into
                // its field and the field is disabled, so values already on record cannot be
                // edited here.
                if (invoiceMessage != null) {
                    UploadInvoiceMessage.HistorySpecialApproval specialApproval = invoiceMessage.getHistorySpecialApproval();
                    if (specialApproval != null) {
                        String num = specialApproval.getSiblingsNumber();
                        String shareMoney = specialApproval.getShareMoney();
                        if (!TextUtils.isEmpty(num)) {
                            siblingsCountEdit.setText(num);
                            siblingsCountEdit.setEnabled(false);
                        }
                        if (!TextUtils.isEmpty(shareMoney)) {
                            shareMoneyEdit.setText(shareMoney);
                            shareMoneyEdit.setEnabled(false);
                        }

                        // Finds the saved distribution mode by matching its id against
                        // getDjfsList. On a match it shows that entry's text and makes the
                        // container unclickable. With an empty or unmatched id the picker stays
                        // usable.
                        String id = specialApproval.getSupportShare();
                        List<UploadInvoiceMessage.DjfsList> djfsList = invoiceMessage.getDjfsList();
                        for (UploadInvoiceMessage.DjfsList djfs : djfsList) {
                            if (!TextUtils.isEmpty(id) && id.equals(djfs.getId())) {
                                distributionModeText.setText(djfs.getText());
                                distributionContainer.setClickable(false);
                                break;
                            }
                        }
                    }
                }
                messageText.setText(UiHelper.getString(R.string.wxtx_zylr));
                break;
        }

        // Builds the step fragments in settings order. A setting whose fvalue is null adds no
        // fragment and switches the screen to the "no settings" view.
        for (BaseInfoSetting baseInfoSetting : baseInfoSettings) {
            BaseFragment baseFragment = null;
            if (baseInfoSetting.getFvalue() == null) {
                // This runs once for each null entry, but hiding and showing are idempotent. A
                // single null hides the whole container even if other settings did yield
                // fragments.
                findView(R.id.containerLL).setVisibility(View.GONE);
                findView(R.id.noneSettingTV).setVisibility(View.VISIBLE);
                continue;
            }
            // Maps each fvalue code to a step fragment. Any code outside "1" to "18" leaves
            // baseFragment null, and that setting is then skipped below.
            switch (baseInfoSetting.getFvalue()) {
                case "1":
                    baseFragment = new IdentityStepFragment();
                    Bundle bundle = new Bundle();
                    // Both person-list steps receive belongType: "1" for "znjy", "2" for "zylr",
                    // and "0" for every other category.
                    if ("znjy".equals(categoryType)) {
                        bundle.putString("belongType", "1");
                    } else if ("zylr".equals(categoryType)) {
                        bundle.putString("belongType", "2");
                    } else {
                        bundle.putString("belongType", "0");
                    }
                    baseFragment.setArguments(bundle);
                    break;
                case "2":
                    baseFragment = new FamilyMemberStep1Fragment();
                    Bundle bundle2 = new Bundle();
                    if ("znjy".equals(categoryType)) {
                        bundle2.putString("belongType", "1");
                    } else if ("zylr".equals(categoryType)) {
                        bundle2.putString("belongType", "2");
                    } else {
                        bundle2.putString("belongType", "0");
                    }
                    baseFragment.setArguments(bundle2);
                    break;
                case "3":
                    baseFragment = new ExpenseListStep2Fragment();
                    break;
                case "4":
                    baseFragment = new CertificateStep2Fragment();
                    break;
                case "5":
                    baseFragment = new InvoiceStepOneFragment();
                    break;
                case "6":
                    baseFragment = new LoanStep1Fragment();
                    break;
                case "7":
                    baseFragment = new FirstHomeStep2Fragment();
                    break;
                case "8":
                    baseFragment = new ZfzjStep1Fragment();
                    break;
                case "9":
                    baseFragment = new ZfzjStep2Fragment();
                    break;
                case "10":
                    baseFragment = new OnlyChildStep3Fragment();
                    break;
                case "11":
                    baseFragment = new CostSharingStep3Fragment();
                    break;
                case "12":
                    baseFragment = new ZnjyStep1Fragment();
                    break;
                case "13":
                    baseFragment = new ContinuingEduDegreeFragment();
                    break;
                case "14":
                    baseFragment = new ContinuingEduQualificationFragment();
                    break;
                case "15":
                    baseFragment = new SpecialLoanTypeFragment();
                    break;
                case "16":
                    // Fully qualified because a different ZfzjStep1Fragment, from the zfdklx
                    // package, is the one imported and used for code "8".
                    baseFragment = new com.vellario.gttax.page.specialtype.ZfzjStep1Fragment();
                    break;
                case "17":
                    baseFragment = new SpecialTypeFragment();
                    break;
                case "18":
                    baseFragment = new DbylStep1Fragment();
                    break;
            }

            if (baseFragment != null) {
                fragments.add(baseFragment);
            }
        }

        // Adds every step in one transaction, tagged by class name, showing only index 0 and
        // hiding the rest. Switching later just toggles visibility, so each fragment keeps its
        // state while hidden. With no fragments, nothing is shown and currentFragment stays null.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment baseFragment = fragments.get(i);
            transaction.add(R.id.flt_submit_invoice_container, baseFragment, baseFragment.getClassName());
            if (i == 0) {
                transaction.show(baseFragment);
                currentFragment = baseFragment;
            } else {
                transaction.hide(baseFragment);
            }
        }

        transaction.commit();
    }

    @Override
    public void onItemClick(View v, int position) {
        // Taps that arrive within UiHelper's throttle window are dropped before the switch runs.
        if (!UiHelper.canClickNow()) {
            return;
        }

        // The switch compares the position argument against view ids, so this handler expects
        // BaseActivity to pass the clicked view's id as position.
        switch (position) {
            // Builds the share-rate labels from getDjfsList_zn on the first tap, as the
            // distribution picker does, and shows them in shareRateText's single-choice dialog.
            case R.id.ftlLL://分摊率
                if (invoiceMessage != null) {
                    if (shareRateItems == null) {
                        List<UploadInvoiceMessage.DjfsList> djfsList_zn = invoiceMessage.getDjfsList_zn();
                        shareRateItems = new String[djfsList_zn.size()];
                        for (int i = 0; i < djfsList_zn.size(); i++) {
                            shareRateItems[i] = djfsList_zn.get(i).getText();
                        }
                    }
                    DialogUtils.showSingleChoiceDialog(shareRateItems, "请选择分摊率", shareRateText, new DialogUtils.OnSelectListener() {
                        @Override
                        public void onSelected(int position) {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Hides from, shows to, commits, and then records to as current. The caller must pass the
     * currently visible fragment as from, or two steps end up visible.
     */
    public void switchFragment(BaseFragment to, BaseFragment from) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_pop_left_enter, R.anim.fragment_pop_left_exit, R.anim.fragment_left_enter, R.anim.fragment_left_exit);
        transaction.hide(from);
        transaction.show(to);
        transaction.commit();
        currentFragment = to;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Defaults to the step's single upload view. For steps with a list of people or rows,
            // the row whose upload view has takingPhoto set replaces it, and p records that row's
            // index for later recognition.
            UploadPhotoLinearLayout upL = currentFragment.findView(R.id.uploadPhotoLL);
            int p = 0;
            if (isPersonFragment(currentFragment)) {
                LinearLayout itemContainerLL = currentFragment.findView(R.id.llt_item_container);
                for (int i = 0; i < itemContainerLL.getChildCount(); i++) {
                    View itemView = itemContainerLL.getChildAt(i);
                    UploadPhotoLinearLayout uploadPhotoLinearLayout = itemView.findViewById(R.id.uploadPhotoLL);
                    if (uploadPhotoLinearLayout.takingPhoto) {
                        upL = uploadPhotoLinearLayout;
                        p = i;
                        break;
                    }
                }
            }
            switch (requestCode) {
                // Request code 0 returns gallery picks that Matisse extracts from data. Code 1 is
                // a camera capture whose Uri the upload view stored when it launched the camera.
                case 0:
                    upL.addImages(Matisse.obtainResult(data));
                    break;
                case 1:
                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(upL.getTakePhoto());
                    upL.addImages(uriList);
                    break;
            }
            // On the identity step, only the last file in the view's list is sent for recognition.
            // Taking a photo for row 2 therefore sends that row's newest image, with p = 2.
            if (currentFragment instanceof IdentityStepFragment) {
                List<File> fileList = upL.getFileList();
                if (fileList.size() > 0) {
                    File file = fileList.get(fileList.size() - 1);
                    recognizeIdCard(file.getAbsolutePath(), p);
                }
            }
        } else {
            // On cancel, the flag is cleared on the first flagged row. Otherwise that row would
            // still be picked as the target of the next successful result.
            if (isPersonFragment(currentFragment)) {
                LinearLayout itemContainerLL = currentFragment.findView(R.id.llt_item_container);
                for (int i = 0; i < itemContainerLL.getChildCount(); i++) {
                    View itemView = itemContainerLL.getChildAt(i);
                    UploadPhotoLinearLayout uploadPhotoLinearLayout = itemView.findViewById(R.id.uploadPhotoLL);
                    if (uploadPhotoLinearLayout.takingPhoto) {
                        uploadPhotoLinearLayout.takingPhoto = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 有道智云身份证识别
     *
     * @param imagePath 图片文件路径
     * @param p         相应的子项索引
     */
    private void recognizeIdCard(String imagePath, final int p) {
        // Sends the image as a data URI built from its file extension plus Base64 content. For
        // "/x/a.jpg" the suffix is "jpg", giving "data:image/jpg;base64," followed by the encoded
        // bytes.
        recognitionDialog.show();

        String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
        String imageType = "data:image/" + suffix + ";base64,";//设置图片类型
        String imageBase64 = BitmapCompressUtils.encodeImageToBase64(imagePath);//编码图片
        String fullImgData = imageType + imageBase64;

        Map<String, String> params = new HashMap<>();
        params.put("lang", "auto");
        params.put("company", "");
        params.put("imgBase", fullImgData);
        // Fills fields only when errorCode is "0". The loading dialog is dismissed on success, on
        // a non-zero code, on a parsing exception and on network failure.
        HttpHelper.postFormJson(new HttpHelper.JsonCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                LogUtils.logMessage("输出：" + responseObject.toString());
                try {
                    String errorCode = responseObject.getString("errorCode");
                    if ("0".equals(errorCode)) {
                        JSONArray arrayLines = responseObject.getJSONArray("lines");
                        // Each recognized line is matched by its Chinese label and stripped of it.
                        // The sex line holds both sex and ethnicity, so it is split at the
                        // ethnicity label: "性别男民族汉" gives "性别男" and then "男". Fields without a
                        // matching line stay empty strings.
                        String name = "", sex = "", birthday = "", idNumber = "";
                        for (int i = 0; i < arrayLines.length(); i++) {
                            String line = arrayLines.getJSONObject(i).getString("words");
                            if (line.contains("姓名")) {
                                name = line.replace("姓名", "");
                            } else if (line.contains("性别") && line.contains("民族")) {
                                String[] split = line.split("民族");
                                if (split.length > 0) {
                                    sex = split[0].replace("性别", "");
                                }
                            } else if (line.contains("出生")) {
                                birthday = line.replace("出生", "");
                            } else if (line.contains("公民身份号码")) {
                                idNumber = line.replace("公民身份号码", "");
                            }
                        }
                        ((IdentityStepFragment) currentFragment).fillItem(p, name, sex, birthday, idNumber);
                    }
                    recognitionDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    recognitionDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                recognitionDialog.dismiss();
            }
        }, ApiUrls.ocrUrl, params);
    }

    /**
     * Finds the index of the current step, replaces its parentLL content with a success panel, and
     * wires the panel's button either to advance to the next step or, on the last step, to finish.
     */
    public void showUploadSuccess(Map<String, Object> saved) {
        int p = 0;
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment baseFragment = fragments.get(i);
            if (currentFragment == baseFragment) {
                p = i;
                break;
            }
        }

        final int finalP = p;
        // savedFormData is set only here, after a confirmed upload, to the map that was sent (the
        // host's formData or SpecialProofUploader's). onDestroy uses it as the sign that the
        // approval data changed.
        savedFormData = saved;

        LinearLayout parentLayout = currentFragment.findView(R.id.parentLL);
        parentLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_upload_success, parentLayout, false);
        parentLayout.addView(view);
        Button finishBT = view.findViewById(R.id.outBT);
        // On the last step the button is relabelled and closes the screen. For example, with three
        // steps and finalP = 2, the button finishes the activity.
        if (finalP == fragments.size() - 1) {
            finishBT.setText("返回");
        }
        finishBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalP == fragments.size() - 1) {
                    finish();
                } else {
                    // Otherwise it checks only the next setting, refreshes the tabs and shows the
                    // next fragment. With finalP = 0, setting 1 becomes checked and fragments[1]
                    // becomes visible.
                    for (int i = 0; i < baseInfoSettings.size(); i++) {
                        BaseInfoSetting baseInfoSetting = baseInfoSettings.get(i);
                        if (i == finalP + 1) {
                            baseInfoSetting.setChecked(true);
                        } else {
                            baseInfoSetting.setChecked(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    switchFragment(fragments.get(finalP + 1), currentFragment);
                }
            }
        });
    }

    /**
     * Returns the fvalue of the setting at the fragment's position, or "" if the fragment is not
     * in the list. This relies on fragments and baseInfoSettings sharing positions.
     */
    private String getSettingValue(BaseFragment baseFragment) {
        String result = "";
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if (baseFragment == fragment) {
                BaseInfoSetting baseInfoSetting = baseInfoSettings.get(i);
                result = baseInfoSetting.getFvalue();
                break;
            }
        }
        return result;
    }

    /**
     * These three steps hold repeated item rows, each with its own upload view. Other steps have a
     * single upload view at the fragment level.
     */
    private boolean isPersonFragment(BaseFragment baseFragment) {
        return (baseFragment instanceof IdentityStepFragment) || (baseFragment instanceof FamilyMemberStep1Fragment) || (baseFragment instanceof ExpenseListStep2Fragment);
    }

    /**
     * 上传发票
     */
    public <T> void uploadInvoice(final List<T> dataList, final List<File> imgList, final String... other) {
        CheckBox checkBox = currentFragment.findView(R.id.unVerifyCB);

        formData = new HashMap<>();
        formData.put("bdType", categoryType);
        formData.put("pzlx", getSettingValue(currentFragment));
        // needApprove is "0" when the checkbox is ticked and "1" otherwise.
        formData.put("needApprove", checkBox.isChecked() ? "0" : "1");
        switch (categoryType) {
            case "znjy":
                break;
            case "zylr":
                // For "zylr", validateForm both checks the form and adds the sibling and share
                // fields to formData. On failure it returns before any dialog or network work
                // starts.
                if (!validateForm(formData)) {
                    return;
                }
                break;
            case "zfdklx":
                // For "zfdklx", the two loan-period values are added only when exactly two extra
                // arguments are given. Any other count silently omits both.
                if (other.length == 2) {
                    formData.put("housingLoanPeriod", other[0]);
                    formData.put("repaymentPeriod", other[1]);
                }
                break;
        }

        uploadDialog.show();

        File outputDir = getExternalCacheDir();
        // A null cache directory is passed straight to ImageCompressTask when external storage is
        // unavailable.
        String outDirPath = outputDir != null ? outputDir.getAbsolutePath() : null;
        new ImageCompressTask(outDirPath, imgList).setCallback(new ImageCompressTask.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                Map<String, Object> map = new HashMap<>();
                map.put("taxRegCode", userPrefs.getString("taxRegCode"));
                map.put("telephone", userPrefs.getString("mobilephone"));
                // The person-list steps must pass the ids of removed rows as the first extra
                // argument. Calling with no extras on those steps throws
                // ArrayIndexOutOfBoundsException.
                if (currentFragment instanceof IdentityStepFragment ||
                        currentFragment instanceof FamilyMemberStep1Fragment ||
                        currentFragment instanceof ExpenseListStep2Fragment) {
                    map.put("deleteIds", other[0]);
                }
                map.put("specialData", JSON.toJSONString(formData));
                map.put("SpecialProofDetails", JSON.toJSONString(dataList));
                new ImageUploader().upload(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        uploadDialog.dismiss();
                        String result = response.getResult();
                        // A result of "1" counts as success. The success panel is posted to the
                        // main thread because the callback thread is not guaranteed. Any other
                        // result shows the generic failure toast.
                        if ("1".equals(result)) {
                            AppHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUploadSuccess(formData);
                                }
                            });
                        } else {
                            showToast("上传失败，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFailure() {
                        uploadDialog.dismiss();
                        showToast("上传失败，请稍后再试！");
                    }
                }, ApiUrls.UPLOAD_SPECIAL_DATA, imgList, map);
            }
        }).execute();
    }

    /**
     * 查询数据
     */
    public void loadSavedData(final BaseFragment baseFragment, final PersonListCallback callback) {
        // Chooses the bean class for the step's records by fragment type. Steps not listed here,
        // such as the children-education or loan-type steps, leave listClass null, and their
        // response is then ignored.
        Class<? extends BaseInfo> cls = null;
        if (baseFragment instanceof FamilyMemberStep1Fragment) {
            cls = HuJiInfo.class;
        } else if (baseFragment instanceof ExpenseListStep2Fragment || baseFragment instanceof ExpenseStep2Fragment) {
            cls = ZhiChuPiaojuInfo.class;
        } else if (baseFragment instanceof CertificateStep2Fragment) {
            cls = ZiGeZhengShuInfo.class;
        } else if (baseFragment instanceof InvoiceStepOneFragment ||
                baseFragment instanceof InvoiceStepOneBaseFragment) {
            cls = YiYaoFeiYongInfo.class;
        } else if (baseFragment instanceof LoanStep1Fragment) {
            cls = AnJieHeTongInfo.class;
        } else if (baseFragment instanceof FirstHomeStep2Fragment) {
            cls = ShouTaoFangInfo.class;
        } else if (baseFragment instanceof ZfzjStep1Fragment) {
            cls = ZuLinHeTongInfo.class;
        } else if (baseFragment instanceof ZfzjStep2Fragment) {
            cls = WuZhuFangInfo.class;
        } else if (baseFragment instanceof IdentityStepFragment) {
            cls = IdentityInfo.class;
        } else if (baseFragment instanceof OnlyChildStep3Fragment) {
            cls = DuShengZiNvInfo.class;
        } else if (baseFragment instanceof CostSharingStep3Fragment) {
            cls = FenTanXieYiInfo.class;
        }
        final Class<? extends BaseInfo> listClass = cls;
        Map<String, Object> map = new HashMap<>();
        map.put("taxRegCode", userPrefs.getString("taxRegCode"));
        map.put("telephone", userPrefs.getString("mobilephone"));
        map.put("bdType", categoryType);
        map.put("pzlx", getSettingValue(baseFragment));
        // Queries saved records for this user, category and proof type. Failure is ignored, and so
        // is any result other than "1".
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attr = (JSONObject) response.getAttributes();
                        if (listClass != null) {
                            List<? extends BaseInfo> list = JSON.parseArray(attr.getJSONArray("dataList").toString(), listClass);
                            if (list != null && list.size() > 0) {
                                // For single-upload steps, only the first record's file URLs are
                                // loaded, as Uris, into the step's upload view. Person-list steps
                                // handle their images through the callback.
                                if (!isPersonFragment(baseFragment)) {
                                    List<String> fileUrlList = list.get(0).getFileUrlList();
                                    UploadPhotoLinearLayout upL = baseFragment.findView(R.id.uploadPhotoLL);
                                    List<Uri> uriList = new ArrayList<>();
                                    for (String url : fileUrlList) {
                                        Uri uri = Uri.parse(url);
                                        uriList.add(uri);
                                    }
                                    upL.addImages(uriList);
                                }
                                callback.onDataLoaded(list);
                            } else {
                                PersonView personView = JSON.parseObject(attr.getJSONObject("personView").toString(), PersonView.class);
                                callback.onPersonSelected(personView);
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
        }, ApiUrls.QUERY_SPECIAL_DATA, map, "formData");
    }

    @Override
    protected void onDestroy() {
        // Writes back only after a confirmed upload. Form values are cast to String, so the maps
        // must hold strings under these keys.
        if (savedFormData != null) {
            UploadInvoiceMessage.HistorySpecialApproval hsa = invoiceMessage.getHistorySpecialApproval();
            if ("znjy".equals(categoryType)) {
                String num = (String) savedFormData.get("childrenNumber");
                String rate = (String) savedFormData.get("childShare");

                // Creates the inner HistorySpecialApproval when none exists. Null form values
                // leave any existing saved value in place.
                if (hsa == null) {
                    hsa = invoiceMessage.new HistorySpecialApproval();
                }
                if (num != null) {
                    hsa.setChildrenNumber(num);
                }
                if (rate != null) {
                    hsa.setChildShare(rate);
                }
            } else if ("zylr".equals(categoryType)) {
                String num = (String) savedFormData.get("siblingsNumber");
                String id = (String) savedFormData.get("supportShare");
                String money = (String) savedFormData.get("shareMoney");

                if (hsa == null) {
                    hsa = invoiceMessage.new HistorySpecialApproval();
                }
                if (num != null) {
                    hsa.setSiblingsNumber(num);
                }
                if (id != null) {
                    hsa.setSupportShare(id);
                }
                if (money != null) {
                    hsa.setShareMoney(money);
                }
            }
            // For categories other than "znjy" and "zylr", hsa is passed through as read. The
            // approval status is then set to "1" and the updated message is broadcast before the
            // activity is torn down.
            invoiceMessage.setHistorySpecialApproval(hsa);
            invoiceMessage.setApprovalStatus("1");
            EventBus.getDefault().post(new ChangeBaseInfo(invoiceMessage));
        }
        super.onDestroy();
    }

    /**
     * Checks the "zylr" fields and, as a side effect, writes them into formData. A sibling count
     * of "1" skips the mode and amount checks and stores only siblingsNumber.
     */
    public boolean validateForm(Map<String, Object> formData) {
        if (TextUtils.isEmpty(siblingsCountEdit.getText().toString())) {
            AppHelper.showToast("请填写兄弟姐妹数！");
            return false;
        }
        if (!"1".equals(siblingsCountEdit.getText().toString())) {
            // "请选择" is treated as the unselected placeholder of distributionModeText. It must
            // match the layout's initial text for this check to work.
            if ("请选择".equals(distributionModeText.getText().toString())) {
                AppHelper.showToast("请选择分摊方式！");
                return false;
            } else if (!"平均分摊".equals(distributionModeText.getText().toString())) {
                String money = shareMoneyEdit.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    AppHelper.showToast("请填写分摊金额！");
                    return false;
                } else if (Double.valueOf(money) > 2000 && "1".equals(siblingsCountEdit.getText().toString())) {
                    AppHelper.showToast("分摊金额不能大于2000！");
                    return false;
                } else if (Double.valueOf(money) > 1000 && !"1".equals(siblingsCountEdit.getText().toString())) {
                    AppHelper.showToast("分摊金额不能大于1000！");
                    return false;
                } else {
                    formData.put("shareMoney", shareMoneyEdit.getText().toString());
                }
            }

            // Maps the displayed label back to its id by exact text match. If no entry matches,
            // supportShare is left unset.
            List<UploadInvoiceMessage.DjfsList> djfsList = invoiceMessage.getDjfsList();
            for (UploadInvoiceMessage.DjfsList df : djfsList) {
                if (df.getText().equals(distributionModeText.getText().toString())) {
                    formData.put("supportShare", df.getId());
                    break;
                }
            }
        }
        formData.put("siblingsNumber", siblingsCountEdit.getText().toString());
        return true;
    }

}
