/*
 * Two hooks marking the start and the end of a page load.
 */
package com.vellario.gttax.ui.listener;

/**
 * 页面加载回调函数
 */

public interface LoadCallback {
  void onLoadStart();
  void onLoadEnd();
}
