/*
 * Relays Aria download-task events to a GameDetailActivity: setListener stores the target, and
 * each callback calls that screen's matching method for running, stop, complete, fail and resume.
 * setListener must run before any event, since every callback uses the stored target. onTaskFail
 * passes on the task but not the exception.
 */
package com.g925.ui.activity.home.detail;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Forwards Aria download task events to GameDetailActivity.
 */
public final class GameDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private GameDetailActivity obj;

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.running(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        obj.taskStop(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskFail(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        obj.taskResume(task);
    }

    @Override
    public void setListener(Object o) {
        this.obj = (GameDetailActivity) o;
    }
}
