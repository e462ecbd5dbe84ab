/*
 * Forwards each Aria download callback for DownloadTask to the matching package-private handler on
 * a ToolsFragment. setListener has to run before any callback arrives, because every override
 * calls through obj. onTaskFail passes only the task, not the exception.
 */
package com.g925.ui.fragment.home.tools;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

final public class ToolsFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  /**
   * Fragment that receives the forwarded events, set by setListener and null until then.
   */
  private ToolsFragment obj;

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

  @Override public void setListener(Object target) {
    this.obj = (ToolsFragment) target;
  }
}
