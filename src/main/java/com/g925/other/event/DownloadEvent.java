package com.g925.other.event;

import com.arialyy.aria.core.download.DownloadEntity;

/**
 * Posted when a download has completed, with its entity.
 */
public class DownloadEvent {

    public DownloadEntity mEntity;

    public DownloadEvent(DownloadEntity entity) {
        mEntity = entity;
    }
}
