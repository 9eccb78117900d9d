/*
 * Scans QR codes with the camera. The camera opens in onResume once the preview surface exists,
 * either at once or later from surfaceCreated. Opening creates a CaptureHandler and maps the
 * on-screen crop view into camera-resolution pixels as framingRect. onPause releases the handler,
 * timer, beeper and camera. The accessors expose the handler, camera manager and framingRect, and
 * results return through handleDecode, which either passes a token to AppHelper.logout and
 * finishes or shows a toast.
 */
package com.vellario.gttax.ui.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.zxing.camera.CameraManager;
import com.vellario.gttax.utils.zxing.decode.CaptureHandler;
import com.vellario.gttax.utils.zxing.common.BeepManager;
import com.vellario.gttax.utils.zxing.common.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;

public class ScanActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {

    private CaptureHandler captureHandler;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide between opening
     * the camera now and waiting for the callback.
     */
    private boolean hasSurface = false;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private CameraManager cameraManager;
    private SurfaceView previewSurface = null;
    private LinearLayout captureContainer;
    private FrameLayout cropView;
    /**
     * Scan area in camera-resolution pixels, null until calculateFramingRect runs after the camera
     * has opened.
     */
    private Rect framingRect = null;
    private ImageView leftArrow;

    /**
     * The handler is null before initCamera and after onPause. A new CameraManager is made on
     * every resume.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }
    public Rect getFramingRect(){
        return  framingRect;
    }

    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        // The keep-screen-on flag is added when the layout id is requested, so the display stays
        // on while the scanner is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_scan;
    }

    @Override
    public void initData() {
        previewSurface = findView(R.id.capture_preview);
        captureContainer = findView(R.id.capture_container);
        cropView = findView(R.id.capture_crop_view);
        leftArrow = findView(R.id.iv_header1_left_arrow);
        ImageView lineIV = findView(R.id.capture_scan_line);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Moves the scan line from the top of its parent to 90% of the parent's height over 1500
        // ms, speeding up, then restarts from the top without end.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(1500);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setRepeatMode(RotateAnimation.RESTART);

        lineIV.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on each resume because onPause closes the previous camera.
        // Clearing the handler makes initCamera build a fresh one.
        cameraManager = new CameraManager(AppHelper.getAppContext());
        captureHandler = null;
        // If the surface survived the pause, the camera opens now. Otherwise this activity is
        // registered as the surface callback, and surfaceCreated calls initCamera once the surface
        // exists.
        if (hasSurface) {
            initCamera(previewSurface.getHolder());
        } else {
            previewSurface.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The decode handler is quit before the camera closes. The surface callback is removed
        // only when no surface exists, matching the branch in onResume that added it.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeCamera();
        if (!hasSurface)
            previewSurface.getHolder().removeCallback(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Prevents a second open, for example when surfaceCreated arrives after the camera is
        // already open.
        if (cameraManager.isOpen()) {
            LogUtils.logMessage("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // Either failure leaves the scanner without a camera and shows a dialog. Both its button
        // and cancelling it finish the activity.
        try {
            cameraManager.openCamera(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, cameraManager,
                        768);
            }
            //计算扫描区域
            calculateFramingRect();
        } catch (IOException ioe) {
            LogUtils.logMessage("" + ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            LogUtils.logMessage("Unexpected error initializing camera:" + e);
            showCameraErrorDialog();
        }
    }
    private void showCameraErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("相机打开出错，请到“设置”中打开权限");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
    private void calculateFramingRect(){
        // The resolution's x and y are swapped here, so cameraWidth is its y and cameraHeight is
        // its x.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        //获取用于确定扫描区域的矩形框在屏幕上的位置
        cropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // The window position includes the status bar, which is subtracted so the top is measured
        // from below it.
        int cropTop = location[1] - getStatusBarHeight();
        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        int captureContainerWidth = captureContainer.getWidth();
        int captureContainerHeight= captureContainer.getHeight();

        // Each crop value is scaled from container pixels to camera pixels, multiplying before
        // dividing to keep integer precision. For example, a crop left of 100 in a 1080-wide
        // container with a camera width of 720 gives 100*720/1080 = 66.
        int captureLeft = cropLeft* cameraWidth / captureContainerWidth;
        int captureTop = cropTop * cameraHeight / captureContainerHeight;
        int captureWidth = cropWidth* cameraWidth / captureContainerWidth;
        int captureHeight = cropHeight * cameraHeight / captureContainerHeight;

        framingRect = new Rect(captureLeft,captureTop,captureLeft+captureWidth,captureTop+captureHeight);

    }

    /**
     * Reads the status_bar_height dimension id from the platform's internal R class by reflection
     * and converts it to pixels. Any exception is printed and 0 is returned, which leaves the crop
     * top unadjusted.
     */
    private int getStatusBarHeight() {

        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LogUtils.logMessage("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first creation opens the camera; hasSurface blocks a repeat until
        // surfaceDestroyed clears it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The inactivity timer is reset and a beep plays before the result is examined, so a null
     * result also beeps.
     */
    public void handleDecode(Result result, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        if (result == null) {
            AppHelper.showToast("扫描出错");
        } else {
            // 扫描结果的处理
            String scanRes = result.toString();
            // Only text containing the key marker is accepted: the marker is removed, the rest is
            // passed to AppHelper.logout as the token, and the page finishes. Any other text shows
            // a toast and does not finish the page.
            if (scanRes != null && scanRes.contains("?key=YOUR_SCAN_KEY")) {  //包含约定的key时，去掉key后交给AppHelper处理
                String token = scanRes.replace("?key=YOUR_SCAN_KEY", "");
                AppHelper.logout(this,token);
                finish();
            }else {
                showToast("请确定二维码是否正确");
            }
            LogUtils.logError("扫描结果："+scanRes);
        }


    }

    @Override
    public void refresh() {
        setHeaderTitle("扫描二维码");
        leftArrow.setVisibility(View.VISIBLE);
    }
    @Override
    public void onItemClick(View view, int viewId) {

    }
}
