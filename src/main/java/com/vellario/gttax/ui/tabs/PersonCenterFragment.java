/*
 * Shows the signed-in user's profile from stored preferences and lets the user change the avatar
 * with the camera or the album. initData fills the text views from PreferencesHelper and loads the
 * stored avatar; refresh sets the header; onItemClick opens settings or a photo dialog. The dialog
 * starts the camera or the album. onActivityResult then shows the chosen image and writes its URI
 * under "personPhoto", which the next initData reads.
 */
package com.vellario.gttax.ui.tabs;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.ui.activity.center.SettingActivity;
import com.vellario.gttax.ui.listener.TaskCallback;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.img.ImageLoader;
import com.vellario.gttax.widget.PhotoCaptureDialog;
import com.zhihu.matisse.Matisse;

import java.util.List;

public class PersonCenterFragment extends BaseFragment {
    private TextView titleView;//中间标题
    /**
     * The header's save button is reused as the settings entry: refresh relabels it, and
     * onItemClick opens SettingActivity from it.
     */
    private Button saveButton;//保存按钮（用于设置，更改名字为设置）

    private PhotoCaptureDialog photoDialog;
    /**
     * initData reads the profile fields through it, and onActivityResult writes the avatar URI
     * through it.
     */
    private PreferencesHelper userSession;//存储用户信息
    private ImageView photoView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_center;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        titleView = findView(R.id.tv_header1_center_title);
        saveButton= findView(R.id.btn1_header1_save);

        TextView userNameView = findView(R.id.userNameTV);//用户名
        TextView professionView = findView(R.id.zhiyeTV);//职业
        TextView phoneView = findView(R.id.phoneTV);//联系电话
        TextView companyNameView = findView(R.id.companyNameTV);//企业名称
        TextView idNumberView = findView(R.id.idNumberTV);//身份证号码
        TextView taxRegCodeView = findView(R.id.taxRegCodeTV);//纳税人识别码
        /**
         * 获取用户信息
         */
        userSession = PreferencesHelper.getInstance();
        /**
         * 用户名
         */
        userNameView.setText(userSession.getString("username"));

        /**
         * 职业
         */
        String profession = userSession.getString("profession");
        // A profession stored as the text "null" is treated like a missing value, and the view is
        // left as it is.
        if (profession!=null && !"null".equals(profession)){
            professionView.setText(profession);
        }
        /**
         * 手机号
         */
        phoneView.setText(userSession.getString("mobilephone"));
        /**
         * 企业名称
         */
        companyNameView.setText(userSession.getString("orgName"));
        /**
         * 身份证号码
         */
        idNumberView.setText(userSession.getString("idNumber"));
        /**
         * 纳税人识别码
         */
        taxRegCodeView.setText(userSession.getString("taxRegCode"));
        /**
         * 点击修改用户头像
         */
        findView(R.id.uploadPhotoLL).setOnClickListener(this);
        photoView = findView(R.id.uploadPhotoIV);
        /**
         * 显示图片
         */
        String photoPath = userSession.getString("personPhoto");
        // With no stored path the view keeps what the layout gives it. Otherwise the image is
        // circle-cropped, and the default avatar drawable is used both while loading and on error.
        if (!TextUtils.isEmpty(photoPath)){
            ImageLoader.with(activity)
                    .load(photoPath)
                    .circleCrop()
                    .placeholder(R.drawable.yh_usercenter_editdata_photo)
                    .error(R.drawable.yh_usercenter_editdata_photo)
                    .into(photoView);
        }
    }
    @Override
    public void refresh(){
        titleView.setText("个人中心");
        saveButton.setText("设置");
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(View v,int viewId){
        switch (viewId){
            case R.id.btn1_header1_save://点击设置标题
                startActivity(new Intent(activity,SettingActivity.class));
                break;
            case R.id.uploadPhotoLL://点击上传图片区域
            case R.id.uploadPhotoIV:
                /**
                 * 初始化图片选择器
                 */
                if (photoDialog == null) {
                    String[] stringItems = {"拍照", "从手机相册选择", "取消"};
                    // The callback methods map to dialog actions: onStart takes a photo, onSuccess
                    // opens the album, and onFinish closes the dialog.
                    photoDialog = new PhotoCaptureDialog(activity, stringItems, new TaskCallback() {
                        @Override
                        public void onStart() {
                            //打开拍照
                            photoDialog.takePhoto(activity);
                        }

                        @Override
                        public void onSuccess() {
                            //打开图片相册
                            photoDialog.pickFromAlbum(activity);
                        }

                        @Override
                        public void onFinish() {
                            photoDialog.dismiss();
                        }
                    });
                }
                photoDialog.show();
                break;
        }
    }
    /**
     * Activity返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                /**
                 * 调取系统拍照
                 */
                String uriString = "file://"+photoDialog.getPhotoFile().getAbsolutePath();
                /**
                 * 显示界面
                 */
                ImageLoader.with(activity)
                        .load(uriString)
                        .circleCrop()
                        .placeholder(R.drawable.yh_usercenter_editdata_photo)
                        .error(R.drawable.yh_usercenter_editdata_photo)
                        .into(photoView);
                /**
                 * 保存图片地址
                 */
                userSession.putString("personPhoto",uriString);
                break;
            // Request code 0 is the album result, read through Matisse. Only the first selected
            // image is used, and nothing changes when the list is null or empty.
            case 0:
                /**
                 * 调取系统相册，需要用到第三方框架
                 */
                List<Uri> selectedUris = Matisse.obtainResult(data);
                //显示界面，取第一张
                if (selectedUris!=null && selectedUris.size()>0){
                    ImageLoader.with(activity)
                            .load(selectedUris.get(0))
                            .circleCrop()
                            .placeholder(R.drawable.yh_usercenter_editdata_photo)
                            .error(R.drawable.yh_usercenter_editdata_photo)
                            .into(photoView);
                    // Storing the URI's string form lets initData load the same avatar next time.
                    userSession.putString("personPhoto",selectedUris.get(0).toString());
                }
                break;
        }
    }
}
