/*
 * Relays every Aria download-task callback to the package-private method of the same state in the
 * SearchActivity passed to setListener. The activity then refreshes the matching result rows.
 */
package com.g925.ui.activity.search;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 代理类，通过该类调用{@link SearchActivity}中的任务状态回调
 */
public final class SearchActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask>{
  private SearchActivity obj;

  @Override public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.taskRunning(task);
  }

  @Override public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  /**
   * The exception is dropped; taskFail receives only the task.
   */
  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override public void onWait(DownloadTask task) {
    obj.onWait(task);
  }

  /**
   * Has to run before any callback arrives, because every relay method calls through obj without a
   * null check.
   */
  @Override public void setListener(Object obj) {
    this.obj = (SearchActivity) obj;
  }

}
