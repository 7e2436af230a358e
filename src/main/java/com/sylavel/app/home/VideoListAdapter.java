/*
 * Adapter that shows the videos the activity has loaded so far: the row count follows
 * activity.loadedCount, and each row reads the path and thumbnail at its position, so both lists
 * must hold at least that many entries.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class VideoListAdapter extends BaseAdapter {
	final VideoListActivity activity;
	private final LayoutInflater inflater;

	public VideoListAdapter(VideoListActivity videolistactivity, Context context) {
		activity = videolistactivity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return activity.loadedCount;
	}

	@Override
	public final Object getItem(int i) {
		return Integer.valueOf(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		String segments[];
		if (view == null)
			view = inflater.inflate(R.layout.video_list, null);
		view.setClickable(false);
		// The name shown is the last path segment, so /sdcard/Movies/a.mp4 shows a.mp4. The apply
		// button is tagged with the row position and gets a new click listener on every bind.
		segments = activity.paths.get(i).split("/");
		((TextView) view.findViewById(R.id.video_name))
				.setText(segments[-1 + segments.length]);
		((TextView) view.findViewById(R.id.video_name)).setClickable(false);
		((ImageView) view.findViewById(R.id.video_image))
				.setImageBitmap(activity.thumbnails.get(i));
		((ImageView) view.findViewById(R.id.apply_btn))
				.setTag(Integer.valueOf(i));
		((ImageView) view.findViewById(R.id.apply_btn))
				.setOnClickListener(new VideoPickClickListener(this));
		return view;
	}
}
