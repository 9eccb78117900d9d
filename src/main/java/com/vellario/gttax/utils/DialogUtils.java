/*
 * Builds the app's modal pickers: a pickerview date picker, single-choice lists that write the
 * chosen label into a TextView, a choice list that only reports an index, and a dialog leading to
 * the camera scanner or a Matisse gallery pick. Choice dialogs keep the tentative selection in a
 * one-element array, because the anonymous listeners can only capture effectively final locals.
 * They read it back when 确定 is pressed. The fixed pickers are thin wrappers whose callers receive
 * an index into their own item arrays.
 */
package com.vellario.gttax.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.ui.activity.login.ScanActivity;
import com.vellario.gttax.utils.permission.PermissionHandler;

import java.util.Calendar;
import java.util.Date;

/**
 * 对话框相关操作处理工具类
 */

public class DialogUtils {

    /**
     * 弹出时间选择器对话框
     * @param textView 相关控件
     * @param type 日期类型（2:年月，3:年，其他:年月日）
     * @param selected 已选择或希望定位到的日期
     */
    public static void showDatePicker(final TextView textView, final int type, Calendar selected) {
        com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(textView.getContext(), new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The label format follows type: 2 gives yyyy-MM, 3 gives the year followed by 年,
                // and any other value gives yyyy-MM-dd.
                if (type == 2) {
                    textView.setText(DateUtils.formatYearMonth(date));
                } else if (type == 3) {
                    textView.setText(DateUtils.formatYear(date) + "年");
                } else {
                    textView.setText(DateUtils.formatDate(date));
                }
            }
        });
        // The flags switch on columns in the order year, month, day, hour, minute, second; types
        // other than 2 and 3 keep the builder's default columns.
        if (type == 2) {
            pvTime.setType(new boolean[]{true, true, false, false, false, false});
        } else if (type == 3){
            pvTime.setType(new boolean[]{true, false, false, false, false, false});
        }
        // With no selected Calendar, the picker opens at the builder's default position.
        if (selected != null) {
            pvTime.setDate(selected);
        }
        pvTime.build().show();
    }

    /**
     * 弹出单选对话框（专项附加扣除主选项）
     * @param textView 相关控件
     * @param selectListener 项目选择监听器
     */
    public static void showSpecialTypePicker(TextView textView, OnSelectListener selectListener) {
        // Listeners get the position in this array, so callers map indices by this order;
        // reordering or inserting entries shifts every index after the change.
        final String[] items = {"子女教育", "继续教育（学历）", "继续教育（职业资格）", "大病医疗", "住房贷款利息", "住房租金（一类）", "住房租金（二类）", "住房租金（三类）", "赡养老人（独生子女）", "赡养老人（非独生子女）"};
        showSingleChoiceDialog(items, "请选择专项类型", textView, selectListener);
    }

    /**
     * 弹出单选对话框（分摊率选项）
     * @param textView 相关控件
     * @param selectListener 项目选择监听器
     */
    public static void showSharePicker(TextView textView, OnSelectListener selectListener) {
        final String[] items = {"50%", "100%"};
        showSingleChoiceDialog(items, "请选择分摊率", textView, selectListener);
    }

    /**
     * 弹出单选对话框（分摊方式选项）
     * @param textView 相关控件
     * @param selectListener 项目选择监听器
     */
    public static void showDistributionPicker(TextView textView, OnSelectListener selectListener) {
        final String[] items = {"平均分摊", "指定分摊", "约定分摊"};
        showSingleChoiceDialog(items, "请选择分摊方式", textView, selectListener);
    }

    /**
     * 弹出单选对话框（子女类型选项）
     * @param textView 相关控件
     * @param selectListener 项目选择监听器
     */
    public static void showChildGenderPicker(TextView textView, OnSelectListener selectListener) {
        // Unlike the other fixed pickers, this one goes through showChoiceDialog: the first entry
        // starts selected and the dialog cannot be cancelled. The TextView supplies only the
        // Context, and its text is not changed here.
        final String[] items = {"独生子女", "非独生子女"};
        showChoiceDialog(textView.getContext(), items, 0, "请选择子女类型", false, selectListener);
    }

    /**
     * 弹出单选对话框（选择二维码识别方式）
     * @param activity 相关组件
     */
    public static void showScanOrPickDialog(final BaseActivity activity) {
        final String[] items = {"扫描二维码识别", "从相册选择图片识别"};
        // Holds the checked row, starting at 0 to match the initial check given to
        // setSingleChoiceItems.
        final int[] selectedItemPos = {0};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, 3);
        builder.setTitle("请选择初始化识别二维码方式");
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedItemPos[0] = i;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Row 0 asks for the camera permission and opens ScanActivity only from onGranted.
                // Row 1 opens a one-image Matisse gallery whose result reaches the activity's
                // onActivityResult under request code 8.
                if (selectedItemPos[0] == 0) {
                    PermissionHandler cameraPermissionHandler = new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            activity.startActivity(new Intent(activity, ScanActivity.class));
                        }
                    };
                    cameraPermissionHandler.setPermissionName(UiHelper.getString(R.string.permission_camera));
                    activity.requestAppPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionHandler);
                } else {
                    try {
                        com.zhihu.matisse.Matisse.from(activity)
                                .choose(com.zhihu.matisse.MimeType.ofImage(), false)
                                .countable(false)
                                .maxSelectable(1)
                                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.85f)
                                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                                .originalEnable(true)
                                .maxOriginalSize(10)
                                .forResult(8);

                    } catch (NullPointerException ignore) {}
                }
                // The dialog closes right after the branch starts its request, without waiting for
                // the permission answer or the gallery.
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 弹出选择框
     *
     * @param items         选项数据列表
     * @param title         标题
     * @param textView      相关控件
     * @param selectListener       选择回调函数
     */
    public static void showSingleChoiceDialog(final String[] items, String title, final TextView textView, final OnSelectListener selectListener) {
        // A null or empty items array shows a toast and no dialog.
        if (items != null && items.length > 0) {
            // The row matching the TextView's current text starts checked. With no match the index
            // stays -1, so no row is checked and 确定 only closes the dialog unless a row was
            // tapped.
            int defaultItemPos = -1;
            String text = textView.getText().toString();
            for (int i = 0; i < items.length; i ++) {
                if (text.equals(items[i])) {
                    defaultItemPos = i;
                    break;
                }
            }
            final int[] selectedItemPos = {defaultItemPos};
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(textView.getContext(), 3);
            builder.setTitle(title);
            builder.setSingleChoiceItems(items, defaultItemPos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedItemPos[0] = which;
                }
            });
            //确定按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectedItemPos[0] != -1) {
                        // The TextView is updated before the listener runs, so a listener that
                        // reads it already sees the new label.
                        textView.setText(items[selectedItemPos[0]]);
                        if (selectListener != null) {
                            selectListener.onSelected(selectedItemPos[0]);
                        }
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            AppHelper.showToast("获取数据失败，请稍后再试");
        }
    }

    /**
     * 弹出选择框
     *
     * @param context        上下文信息
     * @param items          选项数据列表
     * @param defaultItemPos 默认候选项
     * @param title          标题
     * @param selectListener 选择回调函数
     */
    public static void showChoiceDialog(Context context, final String[] items, int defaultItemPos, String title, boolean cancelable, final OnSelectListener selectListener) {
        // defaultItemPos may be -1 for no initial row; then 确定 reports a choice only if a row was
        // tapped.
        final int[] selectedItemPos = {defaultItemPos};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, 3);
        builder.setTitle(title);
        // When cancelable is false, the back key and outside taps do not close the dialog, so it
        // ends only through 确定.
        builder.setCancelable(cancelable);
        builder.setSingleChoiceItems(items, defaultItemPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemPos[0] = which;
            }
        });
        //确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedItemPos[0] != -1 && selectListener != null) {
                    selectListener.onSelected(selectedItemPos[0]);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Receives the zero-based position of the confirmed row in the items array shown.
     */
    public interface OnSelectListener {
        void onSelected(int index);
    }
}
