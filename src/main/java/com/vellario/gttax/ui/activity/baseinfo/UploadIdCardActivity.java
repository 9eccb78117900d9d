/*
 * Screen where a user views, corrects and submits their identity card details. On refresh it loads
 * any saved identity record from the server and fills the form and both card images. Tapping a
 * card side stores the side in sideIndex and opens a photo-source dialog; the chosen photo is
 * shown and also sent for text recognition, whose lines are parsed into form fields. Submitting
 * validates the form, compresses the picked images, then uploads them with the form as JSON and a
 * two-character flag saying which sides hold a new photo. refresh must run before any pick or
 * submit, because it creates imageFiles and userInfoStore.
 */
package com.vellario.gttax.ui.activity.baseinfo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.baseinfo.IdentityInfo;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.utils.DateUtils;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.BitmapCompressUtils;
import com.vellario.gttax.utils.ImageCompressTask;
import com.vellario.gttax.utils.ImageFileUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.http.ImageUploader;
import com.vellario.gttax.utils.img.ImageLoader;
import com.vellario.gttax.utils.network.AuthorizedRequest;
import com.vellario.gttax.utils.network.HttpHelper;
import com.vellario.gttax.ui.listener.TaskCallback;
import com.vellario.gttax.widget.PhotoCaptureDialog;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传个人身份证信息界面
 */
public class UploadIdCardActivity extends BaseActivity {
    private ImageView backButton;          // 顶部返回按钮

    private ImageView frontImage, backImage;          // 身份证正面、反面图片
    private FrameLayout frontAddLayout, backAddLayout;  // 正面、反面图片上传区域
    private LinearLayout frontLayout, backLayout;      // 正面、反面图片显示区域

    private EditText nameEdit;          // 姓名
    private TextView sexText;           // 性别
    private EditText nationEdit;        // 民族
    private TextView birthdayText;      // 出生日期
    private EditText addressEdit;       // 地址
    private EditText idNumberEdit;      // 公民身份证号码
    private EditText issuingOfficeEdit; // 签发机关
    private TextView validStartText;    // 有效期限开始日期
    private TextView validEndText;      // 有效期限结束日期

    private Dialog recognizingDialog;   // 智能识别中...弹出框
    private Dialog uploadingDialog;     // 上传中...弹出框

    /**
     * Assigned in refresh and read by both network requests for the stored taxRegCode and
     * mobilephone values.
     */
    private PreferencesHelper userInfoStore;

    /**
     * The recognition callback reads this field when the response is handled, not when the request
     * is sent, to choose between front and back parsing.
     */
    private int sideIndex = 0;         // 当前上传图片正面：0，反面：1
    /**
     * A slot stays null until the user picks a photo for that side. Images loaded from the server
     * are only displayed, so after loading they leave both slots null and getFileFlag reports
     * "00".
     */
    private List<File> imageFiles;     // 上传图片的列表，依次为：身份证正面、反面

    @Override
    public void initData() {
        backButton = findView(R.id.iv_header1_left_arrow);
        frontImage = findView(R.id.uploadZhengIV);
        backImage = findView(R.id.uploadFanIV);
        frontAddLayout = findView(R.id.addZhengFL);
        backAddLayout = findView(R.id.addFanFL);
        frontLayout = findView(R.id.idCardZhengLL);
        backLayout = findView(R.id.idCardFanLL);
        nameEdit = findView(R.id.nameET);
        sexText = findView(R.id.xingbieTV);
        nationEdit = findView(R.id.minzuET);
        birthdayText = findView(R.id.chushengTV);
        addressEdit = findView(R.id.addressET);
        idNumberEdit = findView(R.id.idNumberET);
        issuingOfficeEdit = findView(R.id.qfjgET);
        validStartText = findView(R.id.limitStartTimeTV);
        validEndText = findView(R.id.limitEndTimeTV);

        // Both loading dialogs are built once here and reused by every recognition and upload.
        recognizingDialog = UiHelper.createLoadingDialog(this, "智能识别中，请稍候...", false);
        uploadingDialog = UiHelper.createLoadingDialog(this, "上传中，请稍候...", false);
    }

    @Override
    public void initView() {
        // Only the four text views are registered here; the matching icon ids share their branches
        // in onItemClick.
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        validStartText.setOnClickListener(this);
        validEndText.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // Fetched before loadIdentityInfo at the end of this method, which reads it immediately.
        userInfoStore = PreferencesHelper.getInstance();

        setHeaderTitle("个人身份证信息");
        backButton.setVisibility(View.VISIBLE);

        // Two null slots are added so that set(0) and set(1) in onImageSelected and get(0) and
        // get(1) in getFileFlag stay in range. Front is index 0 and back is index 1, matching
        // sideIndex.
        imageFiles = new ArrayList<>();
        imageFiles.add(null);
        imageFiles.add(null);

        loadIdentityInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_id_card;
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // Every click is dropped while UiHelper.canClickNow reports false, including the submit
        // button.
        if (!UiHelper.canClickNow()) {
            return;
        }
        switch (viewId) {
            case R.id.uploadZhengIV:            // 点击身份证正面照区域
                sideIndex = 0;
                showImageSourceDialog();
                break;
            case R.id.uploadFanIV:              // 点击身份证反面照区域
                sideIndex = 1;
                showImageSourceDialog();
                break;
            case R.id.xingbieTV:                // 选择性别
            case R.id.xingbieIV:
                DialogUtils.showSingleChoiceDialog(new String[]{"男", "女"}, "请选择性别", sexText, null);
                break;
            case R.id.chushengTV:               // 选择出生日期
            case R.id.chushengIV:
                DialogUtils.showDatePicker(birthdayText, 1, null);
                break;
            case R.id.limitStartTimeTV:         // 选择有效期限（开始）
            case R.id.limitStartTimeIV:
                DialogUtils.showDatePicker(validStartText, 1, null);
                break;
            case R.id.limitEndTimeTV:           // 选择有效期限（结束）
            case R.id.limitEndTimeIV:
                DialogUtils.showDatePicker(validEndText, 1, null);
                break;
            case R.id.submitBT:                 // 确定按钮
                // Checks run in this order and only the first failure is shown. An add layout that
                // is still visible means that side has neither a picked photo nor a server image.
                // For the three dates, the placeholder "请选择" is stripped first, so a view still
                // showing only the placeholder counts as empty. Sex, nation, address and issuing
                // office are not checked.
                if (frontAddLayout.getVisibility() == View.VISIBLE) {
                    showToast("请上传身份证正面照片");
                } else if (backAddLayout.getVisibility() == View.VISIBLE) {
                    showToast("请上传身份证反面照片");
                } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showToast("请填写姓名");
                } else if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                    showToast("请填写公民身份号码");
                } else if (TextUtils.isEmpty(birthdayText.getText().toString().replace("请选择", ""))) {
                    showToast("请选择出生日期");
                } else if (TextUtils.isEmpty(validStartText.getText().toString().replace("请选择", ""))) {
                    showToast("请选择有效期限（开始）");
                } else if (TextUtils.isEmpty(validEndText.getText().toString().replace("请选择", ""))) {
                    showToast("请选择有效期限（结束）");
                } else {
                    submitIdentity();
                }
                break;
        }
    }

    private PhotoCaptureDialog sourceDialog;    // 选择上传图片来源的弹出框

    /**
     * 选择照片来源的对话框，即拍照、从相册选择或取消上传照片。
     */
    private void showImageSourceDialog() {
        // The dialog is built on first use and reused afterwards. Callback mapping: onStart takes
        // a photo, onSuccess opens the album, onFinish cancels. The same instance must stay alive,
        // because the camera branch of onActivityResult asks it for the photo file.
        if (sourceDialog == null) {
            String[] menus = {"拍照", "从手机相册选择", "取消"};
            sourceDialog = new PhotoCaptureDialog(this, menus, new TaskCallback() {
                @Override
                public void onStart() {
                    sourceDialog.takePhoto(UploadIdCardActivity.this);    // 启动拍照
                }

                @Override
                public void onSuccess() {
                    sourceDialog.pickFromAlbum(UploadIdCardActivity.this);    // 从相册选择
                }

                @Override
                public void onFinish() {
                    sourceDialog.dismiss();     // 取消
                }
            });
        }
        sourceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the form and imageFiles unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:     // 从图库中选择
                // Only the first returned URI is used; it is turned into a file path before being
                // handled like a camera photo.
                List<Uri> uriList = Matisse.obtainResult(data);
                if (uriList != null && uriList.size() > 0) {
                    String filename = ImageFileUtils.getPathFromUri(this, uriList.get(0));
                    onImageSelected(new File(filename));
                }
                break;
            case 1:     // 调用系统相机拍照
                // The camera result carries no file, so the path comes from the file that
                // sourceDialog recorded when it started the camera.
                onImageSelected(sourceDialog.getPhotoFile());
                break;
        }
    }

    /**
     * 照片选择后，将文件提交到网络做身份识别，并将照片显示到页面上。
     * @param photoFile 选择的照片文件
     */
    private void onImageSelected(File photoFile) {
        // Recognition is requested first; the preview and slot update below do not depend on its
        // result.
        recognizeIdCard(photoFile.getAbsolutePath());
        if (sideIndex == 0) {   // 显示到页面的正面部分
            // Replacing the slot means picking the same side again keeps only the latest photo.
            imageFiles.set(0, photoFile);
            ImageLoader.with(this)                  // 显示图片
                    .load(photoFile)
                    .centerCrop()
                    .into(frontImage);
            // Hiding the add layout is what the submit validation checks to decide that this side
            // has a photo.
            frontAddLayout.setVisibility(View.GONE);    // 显示身份证正面照片
            frontLayout.setVisibility(View.VISIBLE);

        } else {                // 显示到页面的反面部分
            imageFiles.set(1, photoFile);
            ImageLoader.with(this)                  // 显示图片
                    .load(photoFile)
                    .centerCrop()
                    .into(backImage);
            backAddLayout.setVisibility(View.GONE);     // 显示身份证反面照片
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交文件到网络做身份识别，成功后将识别到的身份信息显示到页面上。
     * @param filePath 提交文件的路径
     */
    private void recognizeIdCard(String filePath) {
        recognizingDialog.show();
        // The suffix is the text after the last dot, for example "/x/card.jpg" gives "jpg" and the
        // prefix "data:image/jpg;base64,". With no dot, lastIndexOf returns -1 and the whole path
        // becomes the suffix.
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        String imgBase = "data:image/" + suffix + ";base64," + BitmapCompressUtils.encodeImageToBase64(filePath);

        // Form fields for the recognition service: language "auto", an empty company value and the
        // image as a data URI.
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", "auto");
        params.put("company", "");
        params.put("imgBase", imgBase);
        HttpHelper.postFormJson(
                new HttpHelper.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        LogUtils.logMessage("输出：" + data.toString());
                        try {
                            // Lines are parsed only when errorCode is "0"; any other code just
                            // closes the dialog and leaves the form as it was. Each entry's
                            // "words" text is matched against the printed card labels, and the
                            // label is removed to get the value.
                            if ("0".equals(data.getString("errorCode"))) {
                                JSONArray jsonArray = data.getJSONArray("lines");
                                String address = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String words = object.getString("words");
                                    if (sideIndex == 0) {
                                        if (words.contains("姓名")) {               // 姓名
                                            nameEdit.setText(words.replace("姓名", ""));
                                        } else if (words.contains("性别") && words.contains("民族")) {  // 性别、民族
                                            // Sex and nation share one printed line. For example,
                                            // "性别男民族汉" splits on "民族" into "性别男" and "汉", giving
                                            // sex "男" and nation "汉".
                                            String[] strings = words.split("民族");
                                            if (strings.length > 0) {
                                                sexText.setText(strings[0].replace("性别", ""));
                                            }
                                            if (strings.length > 1) {
                                                nationEdit.setText(strings[1]);
                                            }
                                        } else if (words.contains("出生")) {         // 出生日期
                                            birthdayText.setText(DateUtils.parseChineseDate(words.replace("出生", "")));
                                        } else if (words.contains("住址")) {         // 住址
                                            // A "住址" line restarts the address. Every later
                                            // unlabelled line, and any earlier unmatched one, is
                                            // appended by the next branch, so an address printed
                                            // over several lines is joined into one string.
                                            address = words.replace("住址", "");
                                        } else if (!words.contains("公民身份号码")) {
                                            address += words;
                                        } else if (words.contains("公民身份号码")) {    // 公民身份号码
                                            // The address is written to its field only when the id
                                            // number line is reached, so if that line is not
                                            // recognised the address field is left unchanged.
                                            addressEdit.setText(address);
                                            idNumberEdit.setText(words.replace("公民身份号码", ""));
                                        }
                                    } else {
                                        if (words.contains("签发机关")) {           // 签发机关
                                            issuingOfficeEdit.setText(words.replace("签发机关", ""));
                                        } else if (words.contains("有效期限")) {    // 有效期限开始、结束日期
                                            // After the label is removed, the text is split on
                                            // "-". For example, "A-B" sets the start date from A
                                            // and the end date from B. Text without "-" sets only
                                            // the start date.
                                            String[] strings = words.replace("有效期限", "").split("-");
                                            if (strings.length > 0) {
                                                validStartText.setText(DateUtils.parseCompactDate(strings[0]));
                                            }
                                            if (strings.length > 1) {
                                                validEndText.setText(DateUtils.parseCompactDate(strings[1]));
                                            }
                                        }
                                    }
                                }
                            }
                            // The dialog is closed on both the parsed path and the non-"0" path.
                            // The catch also closes it, because getString and getJSONArray throw
                            // when a key is missing.
                            recognizingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            recognizingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        recognizingDialog.dismiss();
                    }
                },
                ApiUrls.ocrUrl,
                params);
    }

    /**
     * 从网络加载该用户身份信息（包括身份证图片等），并将信息显示到页面上。
     */
    private void loadIdentityInfo() {
        // The saved record is looked up by the tax registration code and phone number kept in
        // preferences.
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", userInfoStore.getString("taxRegCode"));
        params.put("telephone", userInfoStore.getString("mobilephone"));
        AuthorizedRequest.postWithFiles(
                new AuthorizedRequest.AuthCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        // Only result "1" with a non-null "data" object fills the form. Otherwise,
                        // including on parse errors, the form keeps its placeholders.
                        if ("1".equals(response.getResult())) {
                            try {
                                // The cast requires the response attributes to be an org.json
                                // JSONObject; any other type throws and is caught below.
                                JSONObject jsonObject = ((JSONObject) response.getAttributes()).optJSONObject("data");
                                if (jsonObject != null) {
                                    // fastjson maps the record onto IdentityInfo. Server dates go
                                    // through parseEnglishDate, while recognised dates use
                                    // parseChineseDate and parseCompactDate.
                                    IdentityInfo info = JSON.parseObject(jsonObject.toString(), IdentityInfo.class);
                                    idNumberEdit.setText(info.getIdNumber());
                                    nameEdit.setText(info.getName());
                                    sexText.setText(info.getSex());
                                    nationEdit.setText(info.getNation());
                                    birthdayText.setText(DateUtils.parseEnglishDate(info.getBirthday()));
                                    addressEdit.setText(info.getAddress());
                                    validStartText.setText(DateUtils.parseEnglishDate(info.getExpirationDateStart()));
                                    validEndText.setText(DateUtils.parseEnglishDate(info.getExpirationDateEnd()));
                                    issuingOfficeEdit.setText(info.getVisaGrantingOffice());

                                    // Server images are shown by URL with the blank card drawable
                                    // as placeholder and error image. Hiding the add layouts lets
                                    // submit pass validation without new photos.
                                    ImageLoader.with(UploadIdCardActivity.this)
                                            .load(info.getFrontImgUrl())
                                            .placeholder(R.drawable.id_card_1)
                                            .error(R.drawable.id_card_1)
                                            .centerCrop()
                                            .into(frontImage);
                                    frontAddLayout.setVisibility(View.GONE);
                                    frontLayout.setVisibility(View.VISIBLE);
                                    ImageLoader.with(UploadIdCardActivity.this)
                                            .load(info.getBehindImgUrl())
                                            .placeholder(R.drawable.id_card_2)
                                            .error(R.drawable.id_card_2)
                                            .centerCrop()
                                            .into(backImage);
                                    backAddLayout.setVisibility(View.GONE);
                                    backLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed load is ignored and the form is left empty for manual entry.
                    @Override
                    public void onFailure() {

                    }
                },
                ApiUrls.identityInfoUrl,
                params,
                "formData"
        );
    }

    /**
     * 提交页面上的身份信息和身份证图片到网络，完成身份证信息上传功能。
     */
    private void submitIdentity() {
        // The dialog stays up through compression and upload and is closed in both upload
        // callbacks. The cache directory argument is null when external storage is unavailable.
        uploadingDialog.show();
        new ImageCompressTask(
                getExternalCacheDir() == null ? null : getExternalCacheDir().getAbsolutePath(),
                imageFiles).setCallback(new ImageCompressTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Form values are trimmed, and the date placeholders are stripped so an unset date
                // would be sent as an empty string.
                Map<String, Object> identity = new HashMap<>();
                identity.put("idNumber", idNumberEdit.getText().toString().trim());
                identity.put("name", nameEdit.getText().toString().trim());
                identity.put("sex", sexText.getText().toString().trim());
                identity.put("nation", nationEdit.getText().toString().trim());
                identity.put("birthday", birthdayText.getText().toString().replace("请选择", "").trim());
                identity.put("address", addressEdit.getText().toString().trim());
                identity.put("expirationDateStart", validStartText.getText().toString().replace("请选择", "").trim());
                identity.put("expirationDateEnd", validEndText.getText().toString().replace("请选择", "").trim());
                identity.put("visaGrantingOffice", issuingOfficeEdit.getText().toString().trim());

                Map<String, Object> params = new HashMap<>();
                params.put("taxRegCode", userInfoStore.getString("taxRegCode"));
                params.put("telephone", userInfoStore.getString("mobilephone"));
                // The flag tells the server which of the two files in imageFiles are present; see
                // getFileFlag.
                params.put("fileFlag", getFileFlag());
                params.put("identityData", JSON.toJSONString(identity));
                // The same two-slot list handed to the compression task is uploaded here,
                // alongside the identity JSON and the account fields.
                new ImageUploader().upload(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        uploadingDialog.dismiss();
                        // Only result "1" closes the screen; any other result keeps the form so
                        // the user can retry.
                        if ("1".equals(response.getResult())) {
                            finish();
                            showToast("上传成功！");
                        } else {
                            showToast("上传失败，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFailure() {
                        uploadingDialog.dismiss();
                        showToast("上传失败，请稍后再试！");
                    }
                }, ApiUrls.saveIdentityInfoUrl, imageFiles, params);
            }
        }).execute();
    }

    /**
     * 正面、反面照片是否已选择的标志，依次为正面、反面，1 表示已选择。
     */
    private String getFileFlag() {
        // First character is the front, second is the back, and "1" means a photo was picked in
        // this session. For example, a new back photo only gives "01", and an unchanged server
        // record gives "00".
        if (imageFiles.get(0) != null && imageFiles.get(1) != null) {
            return "11";
        } else if (imageFiles.get(0) != null && imageFiles.get(1) == null) {
            return "10";
        } else if (imageFiles.get(0) == null && imageFiles.get(1) != null) {
            return "01";
        } else {
            return "00";
        }
    }
}
