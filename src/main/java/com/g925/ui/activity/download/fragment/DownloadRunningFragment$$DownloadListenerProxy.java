/*
 * Receives Aria download task events and forwards each one to the matching package-private method
 * of a DownloadRunningFragment. setListener must run before any event arrives, because every
 * callback calls into the fragment it stores. onTaskFail drops the exception and passes on only
 * the task.
 */
package com.g925.ui.activity.download.fragment;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadRunningFragment$$DownloadListenerProxy
    extends AptNormalTaskListener<DownloadTask>
{
    private DownloadRunningFragment fragment;

    @Override
    public void onTaskCancel(DownloadTask task)
    {
        fragment.taskCancel(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task)
    {
        fragment.taskRunning(task);
    }

    @Override
    public void onPre(DownloadTask task)
    {
        fragment.onPre(task);
    }

    @Override
    public void onTaskStart(DownloadTask task)
    {
        fragment.taskStart(task);
    }

    @Override
    public void onTaskStop(DownloadTask task)
    {
        fragment.taskStop(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task)
    {
        fragment.taskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e)
    {
        fragment.taskFail(task);
    }

    @Override
    public void onTaskResume(DownloadTask task)
    {
        fragment.taskResume(task);
    }

    @Override
    public void onWait(DownloadTask task)
    {
        fragment.onWait(task);
    }

    @Override
    public void setListener(Object obj)
    {
        // The cast throws ClassCastException if obj is not a DownloadRunningFragment; the fragment
        // stored here serves all later callbacks.
        this.fragment = ((DownloadRunningFragment)obj);
    }
}
