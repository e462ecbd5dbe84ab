package com.g925.ui.activity.download.adapter;

/**
 * 下载编辑事件
 */
public class DownloadEditEvent {
}
