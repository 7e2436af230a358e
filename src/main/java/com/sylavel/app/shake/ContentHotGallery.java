/*
 * Shows a scrolling gallery of remote images for one of four categories, with a loading animation
 * while they are fetched. selectCategory stores the category index and calls reload. reload
 * cancels running tasks, recycles old bitmaps, then starts either a network fetch task or a load
 * from that category's cache folder. applyItems publishes whatever is in items: it builds the
 * adapter, stops the animation and shows the navigator, or on an empty list shows a toast and
 * reloads. setAnimationView, setImageView and setNavigator must be called before selectCategory,
 * since reload and applyItems dereference those views.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylavel.app.home.R;
import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.home.util.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentHotGallery extends ContentGallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * One cache folder per category, in the same order as categories (bg, ico, dock, template),
	 * indexed by position.
	 */
	String cachePaths[];
	String language;
	ArrayList<RemoteImage> items;
	/**
	 * Index of the selected category into cachePaths, set by selectCategory before each reload.
	 */
	int position;
	
	static final String[] categories =
	{
		"bg",
		"ico",
		"dock",
		"template"
	};

	private final HashMap<String, Integer> iconResources = new HashMap<String, Integer>();
	private final Handler handler = new Handler();
	private final Runnable autoScroll = new HotGalleryCleanupRunnable(this);
	private final ContentActivity activity;
	private RecommendFetchTask dcdTask;
	private HotGalleryAdapter adapter;
	private HotGalleryLoadTask imageTask;
	private ImageView imageView;
	private View animationView;
	private AnimationDrawable animation;
	private ContentHotNavigator navigator;

	public ContentHotGallery(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// Retrieve the activity for launching
		activity = (ContentActivity)context;

		// Build asset map
		iconResources.put("RNEW", R.drawable.content_hot_new);
		iconResources.put("RMAIN", R.drawable.content_hot_recomand);

		// Initialize cache paths
		initCachePaths();

		// Resolve language
		final String locale = mContext.getResources().getConfiguration().locale.toString();
		// The locale string such as "ko_KR" or "ja_JP" is matched by prefix; any other, for
		// example "fr_FR", falls back to "en".
		if (locale.startsWith("ko"))
			language = "ko";
		else if (locale.startsWith("ja"))
			language = "ja";
		else
			language = "en";

		setSpacing(0);
	}

	private void initCachePaths()
	{
		// Generate cache paths
		cachePaths = new String[]
		{
			ShakeStorage.getShakeDirectory() + "hot/bg/",
			ShakeStorage.getShakeDirectory() + "hot/ico/",
			ShakeStorage.getShakeDirectory() + "hot/dock/",
			ShakeStorage.getShakeDirectory() + "hot/template/"
		};

		// Ensure all cache paths are present
		for (final String path : cachePaths)
			ShakeStorage.ensureDirectory(path);
	}

	/**
	 * Always resets first, so tasks and bitmaps from a previous category are dropped; the old
	 * adapter is invalidated because its items list has just been cleared.
	 */
	private synchronized void reload()
	{
		// Cleanup tasks and items
		resetTasks();

		// Invalidate the current adapter
		if (adapter != null)
			adapter.notifyDataSetInvalidated();

		// Nothing can be loaded without external storage
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Show empty state
			showEmptyState();
		}
		else
		{
			// Requires setAnimationView to have been called, otherwise animation is null here.
			animation.start();

			// Check network status
			if (NetworkUtil.getNetworkType(mContext) != 0)
			{
				// Launch DCD task
				dcdTask = new RecommendFetchTask(this, (byte)0);
				dcdTask.execute("http://content-server.example:8080/dcd/request.do");
			}
			else
			{
				// Launch disk fallback task
				imageTask = new HotGalleryLoadTask(this, (byte)0);
				imageTask.execute(cachePaths[position]);
			}
		}
	}

	/**
	 * Setting the count to 0 and hiding the navigator leaves it with no dots to draw, and the
	 * activity is asked to hide the gallery.
	 */
	final void showEmptyState()
	{
		// Directly enter empty state
		animation.stop();
		navigator.setCount(0);
		navigator.setVisible(false);
		activity.updateHotGalleryVisibility(View.GONE);
	}

	private void cancelDcdRequest()
	{
		// Determine if exists
		if (dcdTask != null)
		{
			// Cancel and clear
			dcdTask.cancel(true);
			dcdTask = null;
		}
	}

	private void cancelImageTask()
	{
		// Determine if exists
		if (imageTask != null)
		{
			// Cancel and clear
			imageTask.cancel(true);
			imageTask = null;
		}
	}

	/**
	 * Recycling frees each bitmap's pixel memory before the list is cleared; on the first call the
	 * list is only created, so items is non-null after any reset.
	 */
	final void recycleItems()
	{
		// Recycle bitmaps
		if (items != null)
		{
			for (RemoteImage item : items)
				if ((item.bitmap != null) && !item.bitmap.isRecycled())
				{
					item.bitmap.recycle();
					item.bitmap = null;
				}

			items.clear();
		}
		else
		{
			// Initialize
			items = new ArrayList<RemoteImage>();
		}
	}

	protected final void selectCategory(final int pos)
	{
		position = pos;
		reload();
	}

	protected final void setAnimationView(final View view)
	{
		// Initialize animation
		animationView = view;
		animation = (AnimationDrawable)this.animationView.getBackground();
	}

	protected final void setImageView(final ImageView image)
	{
		imageView = image;
	}

	protected final void setNavigator(final ContentHotNavigator nav)
	{
		navigator = nav;
	}

	protected final ArrayList<RemoteImage> getItems()
	{
		return items;
	}

	/**
	 * Running tasks are cancelled first so neither can change items after they are shown.
	 */
	protected final void applyItems()
	{
		// Cleanup tasks
		cancelDcdRequest();
		cancelImageTask();

		// Update adapter
		if ((items != null) && (items.size() != 0))
		{
			// Replace adapter
			adapter = new HotGalleryAdapter(this, mContext);
			setAdapter(adapter);

			// Stop animation
			animation.stop();

			// Configure navigator
			navigator.setCount(items.size());
			navigator.setVisible(true);
			activity.updateHotGalleryVisibility(View.VISIBLE);

			setOnItemClickListener(this);
			setOnItemSelectedListener(this);
			// The auto-scroll runnable is posted once per successful apply.
			handler.post(autoScroll);
		}
		else
		{
			// Reload
			Toast.makeText(mContext, "Error Reload", Toast.LENGTH_SHORT).show();
			reload();
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		ev.getAction();

		return super.dispatchTouchEvent(ev);
	}

	protected final void resetTasks()
	{
		cancelDcdRequest();
		cancelImageTask();
		recycleItems();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id)
	{
		// Only handle clicks when the activity allows it
		if (activity.clickEnabled)
		{
			try
			{
				// Attempt to retrieve item information
				final String itemId = items.get(pos).mid;
				// The link is the share URL resource followed by the item id and "&s=r"; an id of
				// "123" appends "123&s=r".
				final String redirectUrl = mContext.getString(R.string.market_share_url) + itemId + "&s=r";

				// Log click action
				StatisticsReporter.getInstance().reportInput(itemId, "V3");

				// Open the share link
				activity.openMarket(redirectUrl);
			}
			catch (final IndexOutOfBoundsException e)
			{
				;
			}
		}
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View v, final int pos, final long id)
	{
		// Update navigator
		navigator.setSelected(pos);

		// Update image view
		String type = "RNEW";
		try
		{
			type = items.get(pos).type;
		}
		catch (final IndexOutOfBoundsException e)
		{
			;
		}
		final int resId = iconResources.get(type);
		imageView.setImageResource(resId);
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
		;
	}
}
