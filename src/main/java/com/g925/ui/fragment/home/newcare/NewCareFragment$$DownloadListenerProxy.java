/*
 * Forwards each download-task event from the Aria scheduler to the package-private handler of the
 * same stage on the NewCareFragment given to setListener. onTaskFail drops the exception and
 * passes only the task.
 */
package com.g925.ui.fragment.home.newcare;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class NewCareFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  /**
   * Null until setListener runs, so every forwarding method needs setListener called first or it
   * throws NullPointerException.
   */
  private NewCareFragment obj;

  public void onTaskCancel(DownloadTask task) {
    this.obj.taskCancel(task);
  }

  public void onTaskRunning(DownloadTask task) {
    this.obj.taskRunning(task);
  }

  public void onPre(DownloadTask task) {
    this.obj.onPre(task);
  }

  public void onTaskStart(DownloadTask task) {
    this.obj.taskStart(task);
  }

  public void onTaskStop(DownloadTask task) {
    this.obj.taskStop(task);
  }

  public void onTaskComplete(DownloadTask task) {
    this.obj.taskComplete(task);
  }

  public void onTaskFail(DownloadTask task, Exception e) {
    this.obj.taskFail(task);
  }

  public void onTaskResume(DownloadTask task) {
    this.obj.taskResume(task);
  }

  public void onWait(DownloadTask task) {
    this.obj.onWait(task);
  }

  /**
   * The cast requires a NewCareFragment; any other object throws ClassCastException here.
   */
  public void setListener(Object obj) {
    this.obj  = (NewCareFragment) obj;
  }
}
