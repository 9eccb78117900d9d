/*
 * Sends and fetches special additional deduction proof records for whichever entry fragment
 * creates it. The constructor checks the fragment's class once and fixes three values: the bean
 * class, bdType and pzlx code. Every later request carries these values. upload serializes a
 * caller's list into a multipart form post behind a loading dialog and, for a TypeBaseInfoActivity
 * host, shows the success panel. loadData posts the same identity fields and hands parsed beans to
 * a PersonListCallback. Both read taxRegCode and mobilephone from PreferencesHelper at call time.
 */
package com.vellario.gttax.ui.helper;

import android.app.Dialog;

import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.specialtype.ZxJxjyBean;
import com.vellario.gttax.bean.specialtype.ZxSylrBean;
import com.vellario.gttax.bean.specialtype.ZxZfdklxBean;
import com.vellario.gttax.bean.specialtype.ZxZnjyBean;
import com.vellario.gttax.page.entity.YHDBYLEntity;
import com.vellario.gttax.page.entity.YHZFZJEntity;
import com.vellario.gttax.page.specialtype.DbylStep1Fragment;
import com.vellario.gttax.page.specialtype.SpecialTypeFragment;
import com.vellario.gttax.page.specialtype.ZfzjStep1Fragment;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.ui.childedu.ContinuingEduDegreeFragment;
import com.vellario.gttax.ui.childedu.ContinuingEduQualificationFragment;
import com.vellario.gttax.ui.childedu.SpecialLoanTypeFragment;
import com.vellario.gttax.ui.childedu.ZnjyStep1Fragment;
import com.vellario.gttax.ui.listener.special.PersonListCallback;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专项附加扣除凭证相关辅助操作类（根据所在页面确定相应的业务类型）
 */

public class SpecialProofUploader {

    /**
     * Bean class that loadData parses results into. Like bdType and pzlxCode, it stays null when
     * the fragment matches no branch, and loadData then never calls back.
     */
    private Class targetClass = null;
    private String bdType;
    private String pzlxCode;
    private Dialog loadingDialog;
    private PreferencesHelper prefs;
    private TypeBaseInfoActivity activity;

    public SpecialProofUploader(BaseFragment baseFragment) {
        // Only a TypeBaseInfoActivity host gives the zylr check and the success panel; the older
        // hosts (SpecialTypeMainActivity, YHActivity) leave activity null.
        this.activity = baseFragment.getActivity() instanceof TypeBaseInfoActivity ? (TypeBaseInfoActivity) baseFragment.getActivity() : null;
        // Branches are tried in order and the first instanceof match wins, so a fragment that
        // subclasses a listed type takes the earlier branch. Each branch pairs a bdType with a
        // pzlx code; for example, ContinuingEduDegreeFragment gives jxjy_xl and 13.
        if (baseFragment instanceof ZnjyStep1Fragment) {
            this.targetClass = ZxZnjyBean.class;
            this.bdType = "znjy";
            this.pzlxCode = "12";
        } else if (baseFragment instanceof ContinuingEduDegreeFragment) {
            this.targetClass = ZxJxjyBean.class;
            this.bdType = "jxjy_xl";
            this.pzlxCode = "13";
        } else if (baseFragment instanceof ContinuingEduQualificationFragment) {
            this.targetClass = ZxJxjyBean.class;
            this.bdType = "jxjy_zyzg";
            this.pzlxCode = "14";
        } else if (baseFragment instanceof SpecialLoanTypeFragment) {
            this.targetClass = ZxZfdklxBean.class;
            this.bdType = "zfdklx";
            this.pzlxCode = "15";
        } else if (baseFragment instanceof SpecialTypeFragment) {
            this.targetClass = ZxSylrBean.class;
            this.bdType = "zylr";
            this.pzlxCode = "17";
        } else if (baseFragment instanceof ZfzjStep1Fragment) {
            this.targetClass = YHZFZJEntity.class;
            this.bdType = "zfzj_1";
            this.pzlxCode = "16";
        } else if (baseFragment instanceof DbylStep1Fragment) {
            this.targetClass = YHDBYLEntity.class;
            this.bdType = "dbyl";
            this.pzlxCode = "18";
        }
        // The dialog is built once per uploader with cancelable false and reused by every upload
        // call; both callback paths dismiss it.
        loadingDialog = UiHelper.createLoadingDialog(baseFragment.getActivity(), "上传中，请稍候...", false);
        this.prefs = PreferencesHelper.getInstance();
    }

    public <T> void upload(List<T> dataList, String deleteIds) {
        Map<String, Object> attrMap = new HashMap<>();
        attrMap.put("bdType", this.bdType);
        attrMap.put("pzlx", this.pzlxCode);
        // For zylr, the host's validateForm gets attrMap before anything is shown or sent, and a
        // false result returns at once without the dialog. attrMap is serialized only after this
        // call, so whatever it holds then goes out as specialData.
        if ("zylr".equals(bdType) && !activity.validateForm(attrMap)) {
            return;
        }
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", prefs.getString("taxRegCode"));
        params.put("telephone", prefs.getString("mobilephone"));
        // A null deleteIds leaves the key out of the form rather than sending an empty value.
        if (deleteIds != null) {
            params.put("deleteIds", deleteIds);
        }
        // Both payloads go as fastjson strings: specialData holds the type map and
        // SpecialProofDetails the whole list, so two beans become a two-element JSON array.
        params.put("specialData", com.alibaba.fastjson.JSON.toJSONString(attrMap));
        params.put("SpecialProofDetails", com.alibaba.fastjson.JSON.toJSONString(dataList));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                loadingDialog.dismiss();
                // Only a result of "1" counts as saved; any other result ends in the same toast as
                // a transport failure. With no TypeBaseInfoActivity host, a successful save shows
                // nothing once the dialog closes.
                if ("1".equals(myResponse.getResult())) {
                    if (activity != null) {
                        activity.showUploadSuccess(attrMap);
                    }
                } else {
                    AppHelper.showToast("保存失败，请稍后再试！");
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                AppHelper.showToast("保存失败，请稍后再试！");
            }
        }, ApiUrls.saveSpecialProofDetailsUrl, params, "formData");
    }

    /**
     * Posts the fragment's type codes and passes the parsed dataList to callback.onDataLoaded; no
     * dialog is shown.
     */
    public void loadData(final PersonListCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", prefs.getString("taxRegCode"));
        params.put("telephone", prefs.getString("mobilephone"));
        params.put("bdType", this.bdType);
        params.put("pzlx", this.pzlxCode);
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                if ("1".equals(myResponse.getResult())) {
                    try {
                        JSONObject attr = (JSONObject) myResponse.getAttributes();
                        if (targetClass != null) {
                            List dataList = com.alibaba.fastjson.JSON.parseArray(attr.getJSONArray("dataList").toString(), targetClass);
                            // An empty list skips the callback. A missing dataList, or attributes
                            // that are not a JSONObject, throw into the catch below, so in every
                            // such case the page keeps what it already shows.
                            if (dataList != null && dataList.size() > 0) {
                                callback.onDataLoaded(dataList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Transport failures are ignored: the callback is not invoked and nothing is shown.
            @Override
            public void onFailure() {

            }
        }, ApiUrls.specialProofDetailsUrl, params, "formData");
    }
}
