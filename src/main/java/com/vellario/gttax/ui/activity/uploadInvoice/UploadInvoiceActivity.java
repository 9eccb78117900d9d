/*
 * Lets the user gather up to nine invoice images from a gallery picker or the camera, sends each
 * one to an OCR endpoint, and passes the list to a confirmation screen. Picks and captures both
 * come back through onActivityResult, which wraps each Uri in an InvoiceMessage, checks the
 * nine-image cap, and appends the batch to invoiceList. That list is shared with the adapter and
 * the submit handler. Each image is then posted as a base64 data URL, and the OCR callback writes
 * the amount, code and number onto the same message objects already in the list. A category picker
 * shows a subset of eight option rows and fills the deductible amount with either a fixed figure
 * or a value computed from the share ratio and quantity, or from the split mode and sibling count;
 * text watchers recompute it as those fields change. initData must run before initView and
 * refresh, because both use the views it looks up.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.serialize.JSONHelper;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.invoice.InvoiceAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.utils.BitmapCompressUtils;
import com.vellario.gttax.utils.ContentUriCopier;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.StringUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.HttpHelper;
import com.vellario.gttax.utils.permission.PermissionHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发票上传页面
 */
public class UploadInvoiceActivity extends BaseActivity {

    private ImageView backArrow;    //返回
    /**
     * Built in refresh over invoiceList; its change listener keeps the list and the empty-state
     * layout in step.
     */
    private InvoiceAdapter invoiceAdapter;  //发票适配器

    private RecyclerView invoiceRecycler;     //发票上传列表
    /**
     * Created in refresh, so it is null until then; the adapter, the nine-image cap and the submit
     * case all read this same instance.
     */
    private ArrayList<InvoiceMessage> invoiceList;    //发票集合
    private LinearLayout emptyLayout;   //未上传发票

    private TextView categoryText; //类型选择
    /**
     * Filled once in initData; showOptionRows addresses rows by their position in this list.
     */
    private List<LinearLayout> optionLayouts = new ArrayList<>(); //可切换布局集合
    private TextView startDateText;   //开始日期
    private TextView endDateText;   //结束日期
    private TextView splitModeText; //平分方式
    private EditText siblingsEdit;   //限定数量
    private TextView shareRatioText;   //分摊率
    private EditText quantityEdit;  //数量
    private TextView deductibleAmountText;
    private TextView yearlyDeductibleText;

    private EditText remarkEdit;  //备注
    private TextView remainCountText;   //剩余字数

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_invoice;
    }

    /**
     * Looks up every view this class uses; initView and refresh dereference these fields, so this
     * has to run first.
     */
    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        invoiceRecycler = findView(R.id.invoiceRV);
        emptyLayout = findView(R.id.emptyLL);
        categoryText = findView(R.id.sclxTV);

        LinearLayout ftfsLayout = findView(R.id.ftfsLL);
        LinearLayout ftlLayout = findView(R.id.ftlLL);
        LinearLayout znslLayout = findView(R.id.znslLL);
        LinearLayout ykdkjeLayout = findView(R.id.ykdkjeLL);
        LinearLayout nkdkjeLayout = findView(R.id.nkdkjeLL);
        LinearLayout ksrqLayout = findView(R.id.ksrqLL);
        LinearLayout jzrqLayout = findView(R.id.jzrqLL);
        LinearLayout xdjmsLayout = findView(R.id.xdjmsLL);
        // The add order fixes each row's index for showOptionRows: ftfsLL 0, ftlLL 1, znslLL 2,
        // ykdkjeLL 3, nkdkjeLL 4, ksrqLL 5, jzrqLL 6, xdjmsLL 7.
        optionLayouts.add(ftfsLayout);
        optionLayouts.add(ftlLayout);
        optionLayouts.add(znslLayout);
        optionLayouts.add(ykdkjeLayout);
        optionLayouts.add(nkdkjeLayout);
        optionLayouts.add(ksrqLayout);
        optionLayouts.add(jzrqLayout);
        optionLayouts.add(xdjmsLayout);

        startDateText = findView(R.id.ksrqTV);
        endDateText = findView(R.id.jzrqTV);
        splitModeText = findView(R.id.ftfsTV);
        siblingsEdit = findView(R.id.xdjmsET);
        shareRatioText = findView(R.id.ftlTV);
        quantityEdit = findView(R.id.znslET);
        deductibleAmountText = findView(R.id.ykdkjeTV);
        yearlyDeductibleText = findView(R.id.nkdkjeTV);

        remarkEdit = findView(R.id.bzET);
        remainCountText = findView(R.id.leftTextNumTV);
    }

    @Override
    public void initView() {
        // The activity itself is the click listener for these five views, and each of their ids
        // has a case in onItemClick.
        categoryText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        shareRatioText.setOnClickListener(this);
        splitModeText.setOnClickListener(this);

        //备注字数限制
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when the length is exactly 100, for example on typing the
                // 100th character, while the counter is rewritten on every change, deletes
                // included.
                int len = s.toString().length();
                if(len==100){
                    showToast("最多只能输入100个字符");
                }
                remainCountText.setText("字数："+len+"/100");
            }
        });

        //数量
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a lone "0" is rejected; clear() re-enters this watcher with "", which
                // reaches updateTaxAmount and resets the amount to 0.0, while "00" or "05" pass
                // straight through and parse to 0 or 5.
                if("0".equals(s.toString())){
                    showToast("数量必须大于0");
                    quantityEdit.getText().clear();
                }else{
                    updateTaxAmount();
                }
            }
        });


        //限定数量
        siblingsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Like quantity, but any run of zeros ("0", "00") is rejected, as the even split
                // divides by it. After clear(), the re-entered call sees "" and
                // updateAverageAmount shows 0.00 under even split.
                if(s.toString().matches("0+")){
                    showToast("数量必须大于0");
                    siblingsEdit.getText().clear();
                }else{
                    updateAverageAmount();
                }
            }
        });
    }

    @Override
    public void refresh() {
        setHeaderTitle("发票上传");
        backArrow.setVisibility(View.VISIBLE);

        //创建发票适配器
        invoiceList = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(this, invoiceList);
        invoiceAdapter.setListener(new InvoiceAdapter.InvoiceChangeListener() {
            @Override
            public void onChanged() {
                // An empty list undoes the visibility switch that addInvoices makes.
                invoiceRecycler.setVisibility(invoiceList.size() == 0 ? View.GONE : View.VISIBLE);
                emptyLayout.setVisibility(invoiceList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        invoiceRecycler.setLayoutManager(layoutManager);
        invoiceRecycler.setAdapter(invoiceAdapter);
        invoiceRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onItemClick(View view, int viewId) {

        // Every case below runs only when UiHelper.canClickNow returns true.
        if(UiHelper.canClickNow()){
            switch (viewId) {
                case R.id.submitBT:     //提交发票
                    // The whole list goes to ConfirmInvoiceActivity as a parcelable extra; request
                    // code 999 is matched in onActivityResult, where RESULT_OK also finishes this
                    // screen.
                    if(invoiceList.size() > 0){
                        LogUtils.logWarning("哈哈哈哈："+JSONHelper.toJson(invoiceList));
                        Intent intent = new Intent(this,ConfirmInvoiceActivity.class);
                        intent.putParcelableArrayListExtra("invoiceMessageList",invoiceList);
                        startActivityForResult(intent,999);
                    }else{
                        AppHelper.showToast("请上传发票！");
                    }
                    break;

                case R.id.pictureBT:     //图片上传
                    try {
                        // Opens the Matisse gallery for up to 9 images per pick, with results
                        // returning under request code 0; the total cap is checked afterwards by
                        // checkInvoiceCount, and a NullPointerException while building the request
                        // is swallowed, so the click then does nothing.
                        Matisse.from(this).choose(MimeType.ofImage(), false).countable(true).maxSelectable(9).gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine()).originalEnable(true).maxOriginalSize(10).forResult(0);
                    } catch (NullPointerException npe) {}
                    break;

                case R.id.camaraBT:     //拍照
                    // Passed to requestAppPermissions with the CAMERA permission; the capture
                    // intent is only built inside onGranted.
                    PermissionHandler cameraHandler = new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The photo always targets this one fixed file, so each capture
                            // replaces the last, and case 1 of onActivityResult reads the same
                            // path back.
                            File pictureFile = new File(Environment.getExternalStorageDirectory(),"photoImage.jpg");
                            //通过FileProvider创建一个content类型的Uri
                            Uri imageUri = Build.VERSION.SDK_INT>= Build.VERSION_CODES.N?
                                    FileProvider.getUriForFile(UploadInvoiceActivity.this, "com.vellario.gttax.FileProvider", pictureFile):
                                    Uri.fromFile(pictureFile);
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                            // Request code 1 routes the result to the camera branch of
                            // onActivityResult.
                            startActivityForResult(imageCaptureIntent,1);
                        }
                    };
                    cameraHandler.setPermissionName(UiHelper.getString(R.string.permission_camera));
                    requestAppPermissions(new String[]{Manifest.permission.CAMERA},cameraHandler);
                    break;

                case R.id.sclxTV:       //选择类型
                    DialogUtils.showSpecialTypePicker(categoryText, new DialogUtils.OnSelectListener() {
                        @Override
                        public void onSelected(int position) {
                            // Position is the index chosen in the type picker; cases 0 and 9
                            // compute the amount from other inputs, and the rest write a fixed
                            // figure, for example case 1 shows "400.0", because concatenating a
                            // double keeps its ".0".
                            switch (position){
                                case 0:
                                    // Rows 1, 2 and 3 are ftlLL, znslLL and ykdkjeLL; the amount
                                    // is derived from the share ratio and quantity.
                                    showOptionRows(1,2,3);
                                    updateTaxAmount();
                                    break;

                                case 1:
                                    showOptionRows(3);
                                    deductibleAmountText.setText(400.0+"");
                                    break;

                                case 2:
                                    showOptionRows(4);
                                    yearlyDeductibleText.setText(3600.0+"");
                                    break;

                                case 3:
                                    showOptionRows(4);
                                    // 60*1000.0 is evaluated before the concatenation, as a
                                    // double, so the text reads "最高60000.0".
                                    yearlyDeductibleText.setText("最高"+60*1000.0+"");
                                    break;

                                case 4:
                                    // Rows 5 and 6 are ksrqLL and jzrqLL, next to ykdkjeLL.
                                    showOptionRows(3,5,6);
                                    deductibleAmountText.setText(1000.0+"");
                                    break;

                                case 5:
                                    showOptionRows(3);
                                    deductibleAmountText.setText(1200.0+"");
                                    break;

                                case 6:
                                    showOptionRows(3);
                                    deductibleAmountText.setText(1000.0+"");
                                    break;

                                case 7:
                                    showOptionRows(3);
                                    deductibleAmountText.setText(800.0+"");
                                    break;

                                case 8:
                                    showOptionRows(3);
                                    deductibleAmountText.setText(2000.0+"");
                                    break;

                                case 9:
                                    // Shows the split mode, deductible and siblings rows; the amount
                                    // comes from the split mode and siblings count.
                                    showOptionRows(0,3,7);
                                    updateAverageAmount();
                                    break;

                            }
                        }
                    });
                    break;

            case R.id.ksrqTV:   //开始日期
                // The target TextView is handed to the picker; startDateText and endDateText are
                // not read anywhere else in this class.
                DialogUtils.showDatePicker(startDateText, 1, null);
                break;

            case R.id.jzrqTV:    //结束日期
                DialogUtils.showDatePicker(endDateText, 1, null);
                break;

            case R.id.ftfsTV:   //分摊方式
                // updateAverageAmount reads the mode from splitModeText's text rather than from
                // position.
                DialogUtils.showDistributionPicker(splitModeText, new DialogUtils.OnSelectListener() {
                    @Override
                    public void onSelected(int position) {
                        updateAverageAmount();
                    }
                });
                break;

            case R.id.ftlTV:   //分摊率
                // updateTaxAmount reads the ratio from shareRatioText's text rather than from
                // position.
                DialogUtils.showSharePicker(shareRatioText, new DialogUtils.OnSelectListener() {
                    @Override
                    public void onSelected(int position) {
                        updateTaxAmount();
                    }
                });
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 0:     //图片上传返回
                    // Each picked Uri becomes one InvoiceMessage, and the batch is accepted or
                    // refused as a whole: 7 already listed plus 3 picked gives 10, so none are
                    // added.
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if(uriList!=null){
                        List<InvoiceMessage> messageList = new ArrayList<>();
                        for (Uri uri : uriList) {
                            InvoiceMessage message = new InvoiceMessage();
                            message.setUri(uri);
                            messageList.add(message);
                        }

                        if(checkInvoiceCount(messageList)){
                            addInvoices(messageList);
                            // addInvoices runs first, so the messages are already in the list when
                            // the OCR callback fills their fields.
                            recognizeInvoices(messageList);
                        }
                    }
                    break;

                case 1:     //拍照上传返回
                    // The same fixed file the capture intent wrote to; if it does not exist,
                    // nothing is added.
                    File pictureFile = new File(Environment.getExternalStorageDirectory()+"/photoImage.jpg");
                    if (pictureFile.exists()) {
                        Uri imageUri = Build.VERSION.SDK_INT>= Build.VERSION_CODES.N?
                                FileProvider.getUriForFile(UploadInvoiceActivity.this, "com.vellario.gttax.FileProvider", pictureFile):
                                Uri.fromFile(pictureFile);
                        LogUtils.logError("图片路径："+imageUri);

                        InvoiceMessage message = new InvoiceMessage();
                        message.setUri(imageUri);
                        List<InvoiceMessage> messageList = new ArrayList<>();
                        messageList.add(message);
                        if(checkInvoiceCount(messageList)){
                            addInvoices(messageList);
                            recognizeInvoices(messageList);
                        }
                    }
                    break;

                case 999:   //提交成功
                    // Closes this screen as well once ConfirmInvoiceActivity returns RESULT_OK.
                    finish();

                    break;
            }
        }
    }

    /*
     * 判断发票数量是否超限
     */
    private boolean checkInvoiceCount(List<InvoiceMessage> messageList) {
        // The cap counts what is already listed plus the new batch: 8 + 1 = 9 passes, while 8 + 2
        // = 10 is refused with a toast.
        if(invoiceList.size()+messageList.size()>9){
            showToast("最多只能上传9张发票");
            return false;
        }
        return true;
    }

    /*
     * 添加发票数据
     */
    private void addInvoices(List<InvoiceMessage> messageList) {
        // Both guards only change anything on the first add; on later adds the views are already
        // in the target state.
        if(invoiceRecycler.getVisibility()==View.GONE){
            invoiceRecycler.setVisibility(View.VISIBLE);
        }
        if(emptyLayout.getVisibility()==View.VISIBLE){
            emptyLayout.setVisibility(View.GONE);
        }
        // Appends in place to the list the adapter holds, then redraws the whole list.
        invoiceList.addAll(messageList);
        invoiceAdapter.notifyDataSetChanged();
    }

    /*
     * 发票识别
     */
    private void recognizeInvoices(List<InvoiceMessage> invoices) {
        for (InvoiceMessage message : invoices) {
            // The image is copied from its Uri to a local file because the base64 encoder works
            // from a path.
            String imgPath = ContentUriCopier.copyUriToFile(this,message.getUri());
            LogUtils.logError("图片:"+imgPath);

            // The temp copy has no extension, so the MIME subtype comes from the Uri's type, e.g.
            // "image/png" gives "data:image/png;base64,...".
            String mimeType = getContentResolver().getType(message.getUri());
            // A null MIME type falls back to "jpeg".
            String imgType = mimeType != null ? mimeType.substring(mimeType.indexOf("/")+1) : "jpeg";
            String imgBase = BitmapCompressUtils.encodeImageToBase64(imgPath);
            String imgBase64 = "data:image/"+imgType+";base64,"+imgBase;
            LogUtils.logError("哈哈哈："+imgBase64);

            // Form fields sent to ApiUrls.ocrUrl: lang set to auto, an empty company, and the
            // image as a data URL.
            HashMap<String, String> params = new HashMap<>();
            params.put("lang", "auto");
            params.put("company", "");
            params.put("imgBase", imgBase64);

            // One request per image; each callback writes only to the message captured from its
            // own loop iteration.
            HttpHelper.postFormJson(new HttpHelper.JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    LogUtils.logError("输出："+response.toString());

                    try {
                        // Only errorCode "0" is processed; any other code, or a missing key that
                        // raises JSONException, leaves the message's fields as they were.
                        String code = response.getString("errorCode");
                        if("0".equals(code)){
                            JSONArray wordList = response.getJSONArray("lines");
                            for (int i=0; i<wordList.length();i++){
                                JSONObject obj = wordList.getJSONObject(i);
                                String words = obj.getString("words");

                                // The checks run in this order, so a line holding both "小写" and
                                // "代码" only sets the amount, and a later matching line overwrites
                                // an earlier value for the same field.
                                if(words.contains("小写")){
                                    message.setMoney(StringUtils.extractValue(words));
                                    LogUtils.logError("金额："+StringUtils.extractValue(words));
                                }else if(words.contains("代码")){
                                    message.setFpdm(StringUtils.extractValue(words));
                                    LogUtils.logError("发票代码："+StringUtils.extractValue(words));
                                }else if(words.contains("号码")){
                                    message.setFphm(StringUtils.extractValue(words));
                                    LogUtils.logError("发票号码："+StringUtils.extractValue(words));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }

            }, ApiUrls.ocrUrl, params);
        }
    }

    /*
     * 展示可操作栏
     */
    private void showOptionRows(int...indices) {
        //隐藏所有栏目
        for (LinearLayout optionLayout : optionLayouts) {
            // Every row is hidden first so that only the requested ones stay visible; each index
            // must lie within 0 to 7.
            optionLayout.setVisibility(View.GONE);
        }

        for (int index : indices) {
            LinearLayout layout = optionLayouts.get(index);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 更新税额
     */
    private void updateTaxAmount(){
        String rateStr = shareRatioText.getText().toString();
        String quantityStr = quantityEdit.getText().toString();
        double taxValue = 0;
        // The amount is 1000 × rate% × quantity: "20%" with quantity 3 gives 1000*20*3/100.0 =
        // 600.0, shown as "600.0". It stays 0.0 until a rate is picked and a quantity is entered.
        if(!"请选择".equals(rateStr) && !TextUtils.isEmpty(quantityStr)){
            int rate = Integer.parseInt(rateStr.replace("%", ""));
            taxValue = 1000*rate*Integer.parseInt(quantityStr)/100.0;
        }
        deductibleAmountText.setText(String.valueOf(taxValue));
    }

    /*
     * 更新平分额
     */
    private void updateAverageAmount(){
        String siblingsStr = siblingsEdit.getText().toString();
        String method = splitModeText.getText().toString();
        // An even split divides 2000 by the siblings count, any other chosen mode shows the fixed
        // text "最高1000", and "请选择" or an empty count shows 0.00.
        if("平均分摊".equals(method)){
            if(!TextUtils.isEmpty(siblingsStr)){
                int siblings = Integer.parseInt(siblingsStr);
                // The 2000 is split across the siblings, e.g. 3 siblings give 666.67.
                deductibleAmountText.setText(String.format("%.2f",2000/(double)siblings));
            }else{
                deductibleAmountText.setText("0.00");
            }
        }else{
            if("请选择".equals(method)){
                deductibleAmountText.setText("0.00");
            }else{
                deductibleAmountText.setText("最高1000");
            }
        }
    }
}
