/*
 * Shows an upload-success screen titled 上传成功, whose outBT button simply finishes the activity when
 * UiHelper.canClickNow allows the click.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.view.View;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.UiHelper;

/**
 * 上传成功页面
 */
public class UploadSuccessActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_success;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void refresh() {
        setHeaderTitle("上传成功");
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // outBT is the only id handled here, and it closes the screen without setting a result.
        if(UiHelper.canClickNow()){
            switch (viewId) {

                case R.id.outBT:     //退出成功页面
                    finish();

                    break;
            }
        }
    }
}
