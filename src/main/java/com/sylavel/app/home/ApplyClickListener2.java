package com.sylavel.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class ApplyClickListener2 implements View.OnClickListener {
	final VideoListAdapter adapter;

	ApplyClickListener2(VideoListAdapter videolistadapter) {
		adapter = videolistadapter;
	}

	/**
	 * Looks up the path by the row index stored in the button tag.
	 */
	@Override
	public final void onClick(View view) {
		String s = adapter.activity.paths
				.get(((Integer) view.getTag()).intValue());

		Intent intent1 = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uri", s);
		intent1.putExtra("data", bundle);
		// The caller receives the path under the "data" bundle's "uri" key.
		adapter.activity.setResult(Activity.RESULT_OK, intent1);
		adapter.activity.finish();
	}
}
