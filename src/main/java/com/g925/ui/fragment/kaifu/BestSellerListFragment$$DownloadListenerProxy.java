package com.g925.ui.fragment.kaifu;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Forwards download-task callbacks to the fragment's package-private handlers. The fail exception
 * is not passed on.
 */
public final class BestSellerListFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private BestSellerListFragment obj;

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
   * Must be called before any callback. Until then obj is null.
   */
  @Override public void setListener(Object obj) {
    this.obj = (BestSellerListFragment) obj;
  }
}
