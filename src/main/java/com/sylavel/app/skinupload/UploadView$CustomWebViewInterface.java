package com.sylavel.app.skinupload;

public class UploadView$CustomWebViewInterface {

	final UploadView uploadView;

	public UploadView$CustomWebViewInterface(UploadView uploadView) {
		this.uploadView = uploadView;
	}

	public void back(int backButton) {
		uploadView.activity.finish();
	}

	public void cancel(String mid) {
		uploadView.activity.cancelUpload(mid);
	}

	public void upload(String mid, String name, String title,
			String description, String extra) {
		uploadView.activity.uploadContents(mid, name, title, description, extra);
	}
}
