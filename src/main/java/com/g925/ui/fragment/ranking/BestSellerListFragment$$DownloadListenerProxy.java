/*
 * Forwards each Aria download-task event to the matching package-private handler on a
 * BestSellerListFragment, so the fragment learns every state change of its tasks. setListener must
 * supply the fragment before the first event, because each forwarding method calls through that
 * field.
 */
package com.g925.ui.fragment.ranking;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class BestSellerListFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private BestSellerListFragment fragment;

  @Override
  public void onTaskCancel(DownloadTask task) {
    fragment.taskCancel(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    fragment.taskRunning(task);
  }

  @Override
  public void onPre(DownloadTask task) {
    fragment.onPre(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    fragment.taskStart(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    fragment.taskStop(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    fragment.taskComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception ex) {
    // The exception is not passed on; taskFail sees only the task and must work out the failure
    // from its entity.
    fragment.taskFail(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    fragment.taskResume(task);
  }

  @Override
  public void onWait(DownloadTask task) {
    fragment.onWait(task);
  }

  @Override
  public void setListener(Object obj) {
    // Stores the fragment that all handlers above call. An object of any other type makes this
    // cast throw ClassCastException.
    this.fragment = (BestSellerListFragment) obj;
  }
}
