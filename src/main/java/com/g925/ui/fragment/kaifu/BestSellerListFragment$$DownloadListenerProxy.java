/*
 * Forwards the Aria scheduler's download-task events to the BestSellerListFragment it was handed.
 * setListener stores the fragment, and each callback then calls the matching package-private
 * method on it with the same task. The failure callback drops the exception and passes only the
 * task.
 */
package com.g925.ui.fragment.kaifu;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class BestSellerListFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private BestSellerListFragment fragment;

  @Override public void onTaskCancel(DownloadTask task) {
    // taskCancel has an empty body, so a cancelled task changes no row in the fragment.
    fragment.taskCancel(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    fragment.taskRunning(task);
  }

  @Override public void onPre(DownloadTask task) {
    fragment.onPre(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    fragment.taskStart(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    fragment.taskStop(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    fragment.taskComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    // The exception stops here: taskFail sees only the task, and skips it when the task or its
    // entity is null.
    fragment.taskFail(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    fragment.taskResume(task);
  }

  @Override public void onWait(DownloadTask task) {
    fragment.onWait(task);
  }

  /**
   * Must be called before any callback. Until then fragment is null.
   */
  @Override public void setListener(Object obj) {
    this.fragment = (BestSellerListFragment) obj;
  }
}
