/*
 * Holds one parsed reply; parseResponse sets code and message, and sets config only when contents
 * were parsed and present.
 */
package com.sylavel.app.skinupload;

import com.sylavel.app.home.contentinit.ContentInfo;

public final class UploadResult {
    final SkinUploadApi owner;
    public String code;
    public ContentInfo config;
    public String message;

    public UploadResult(SkinUploadApi api) {
        owner = api;
        code = null;
        message = null;
        config = null;
    }
}
