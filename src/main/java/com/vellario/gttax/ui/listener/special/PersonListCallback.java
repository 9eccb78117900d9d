/*
 * Receives the beans parsed by SpecialProofUploader.loadData, and a selected PersonView.
 */
package com.vellario.gttax.ui.listener.special;

import com.vellario.gttax.bean.baseinfo.PersonView;

import java.util.List;

/**
 * 专项附加扣除录入页面相关接口回调函数
 */

public interface PersonListCallback {
    <T> void onDataLoaded(List<T> data);
    void onPersonSelected(PersonView person);
}
