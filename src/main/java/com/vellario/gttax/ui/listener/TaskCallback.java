/*
 * Three hooks for a task: when it starts, when it succeeds, and when it finishes.
 */
package com.vellario.gttax.ui.listener;

/**
 * 处理任务回调函数
 */

public interface TaskCallback {
  void onStart();
  void onSuccess();
  void onFinish();
}
