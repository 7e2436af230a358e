package com.sylavel.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class VideoPickClickListener implements View.OnClickListener {
	final VideoListAdapter adapter;

	VideoPickClickListener(VideoListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Looks up the path by the row index stored in the button tag.
	 */
	@Override
	public final void onClick(View view) {
		String path = adapter.activity.paths
				.get(((Integer) view.getTag()).intValue());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uri", path);
		intent.putExtra("data", bundle);
		// The caller receives the path under the "data" bundle's "uri" key.
		adapter.activity.setResult(Activity.RESULT_OK, intent);
		adapter.activity.finish();
	}
}
