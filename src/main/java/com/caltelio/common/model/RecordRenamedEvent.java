/*
 * Immutable event that reports the outcome of a rename. Its three public final fields are assigned
 * once in the constructor and are read directly, with no getters.
 */
package com.caltelio.common.model;

import android.net.Uri;

/**
 * 记录重命名结果事件：
 * - newUri：新 Uri
 * - newFileName：新文件名
 * - oldFileName：原文件名
 */
public class RecordRenamedEvent {
    public final Uri newUri;
    public final String newFileName;
    public final String oldFileName;

    public RecordRenamedEvent(Uri newUri, String newFileName, String oldFileName) {
        this.newUri = newUri;
        this.newFileName = newFileName;
        this.oldFileName = oldFileName;
    }
}
