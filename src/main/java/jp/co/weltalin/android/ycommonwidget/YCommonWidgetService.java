/*
 * Runs the home-screen widget as a background service that builds the widget's RemoteViews (date
 * and time, news topics, fortune and weather) and pushes them to AppWidgetManager. Start intents,
 * broadcast callbacks and loader results are queued or posted onto a single HandlerThread, so view
 * building and data handling happen off the main thread. The maps stringCache, objectCache and
 * flagCache are the shared state: request URLs, loaded data and per-section loading flags, read by
 * updateWidgetViews to choose what each section shows. onCreate must run first, since it creates
 * the handler, loader and tracking builder that every other method uses.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;
import jp.co.weltalin.android.ycommonwidget.search.BrowserIntentBuilder;
import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

public class YCommonWidgetService extends Service implements WidgetCallback, CacheListener
{
	/**
	 * Passed as an extra to the settings and search activities opened from the widget.
	 */
	protected String widgetType = "common";

	/** Cached loader */
	protected CachedLoader updater = null;

	/**
	 * Set in onCreate from PreinstallTag.getDefaultTag() and passed to the weather and fortune URL
	 * builders.
	 */
	String appId;

	/** Tracking url builder */
	protected TrackingUrlBuilder dataStore = null;

	/** Named String store */
	protected Map<String, String> stringCache = new HashMap< String, String >();

	/** Named Object store */
	protected Map<String, Object> objectCache = new HashMap< String, Object >();

	/** Named boolean store */
	protected Map<String, Boolean> flagCache = new HashMap< String, Boolean >();

	/** FortuneSign object for fortune */
	protected FortuneSign fortuneData = null;

	/** Widget is active */
	protected volatile boolean active = true;

	/** Last displayed date */
	protected String lastDisplayedDate = null;

	/** Last activated date */
	protected String lastActiveDate = null;

	/**
	 * Today's date as "M/d" (for example "3/7"), recomputed on each view update and compared with
	 * lastDisplayedDate and lastActiveDate.
	 */
	protected String currentDate = null;

	/** Request code base number */
	protected int requestCodeBase = 0;

	/** The widget component name */
	protected ComponentName widgetComponent = null;

	/** The service looper */
	private volatile Looper looper;

	/** The service event handler */
	protected volatile Handler handler;

	/** Event queue */
	Queue< Intent > pendingIntents = new ConcurrentLinkedQueue< Intent >();

	/** Feed data queue */
	Queue< FeedRequest > pendingUpdates = new ConcurrentLinkedQueue< FeedRequest >();

	/** The Timer of news headline */
	protected Timer timer = null;

	/** Intentを元にした処理 */
	protected final Runnable intentProcessor = new IntentDispatcher(this);

	/** ウィジットの表示情報を更新 */
	protected final Runnable refreshTask = new RefreshWidgetTask(this);

	/**
	 * Posted after each onResult so that queued FeedRequest items are handled on the worker
	 * thread.
	 */
	protected final Runnable updateTask = new DataTaskRunner(this);

	/**
	 * Held alongside the other worker tasks; this class never posts it.
	 */
	protected final Runnable cleanupTask = new TopicsRefresher(this);

	/** Broadcast event receiver */
	protected YCommonWidgetReceiver receiver = null;

	/**
	 * Started-only service; binding is not supported, so this returns null.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// The worker thread must exist before the handler, and the handler before InitTask and the
		// receiver, because their callbacks post onto it.
		super.onCreate();
		final Context context = getApplicationContext();

		this.appId = PreinstallTag.getDefaultTag();
		this.widgetComponent = new ComponentName(context, YCommonWidgetProvider.class);
		this.dataStore = new TrackingUrlBuilder(context);

		// スレッドを作成するわよ
		final String threadName = this.getClass().getSimpleName() + "Thread";
		// Background priority keeps network and bitmap work from competing with the UI thread.
		final HandlerThread thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		this.looper = thread.getLooper();
		this.handler = new Handler(this.looper);

		this.updater = new CachedLoader(context);
		// Registering this service as listener routes every loader result into onResult.
		this.updater.listener = this;

		// call in thread
		this.handler.post(new InitTask(this, context));

		this.receiver = new YCommonWidgetReceiver();
		this.receiver.register(this, this);

		// Restores the day on which the daily count was last sent, so a restart on the same day
		// does not send it again.
		this.lastActiveDate = this.getSetting("date_activeuu");
	}

	@Override
	public void onDestroy()
	{
		// Teardown order matters: stop producers (timer, receiver, loader) first, then drop queued
		// work, then let ResetTask run on the worker thread before its looper quits.
		this.stopTimer();

		this.receiver.unregister(this);

		this.updater.cancelLoad();

		this.updater.shutdown();

		this.pendingIntents.clear();
		this.pendingUpdates.clear();

		// Drops any already-posted dispatcher, refresh or update runs so only ResetTask and the
		// quit runnable remain.
		this.handler.removeCallbacksAndMessages(null);
		this.handler.post(new ResetTask(this));
		// Captured in a local final because the anonymous Runnable needs it after this method
		// returns.
		final Looper serviceLooper = this.looper;
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				serviceLooper.quit();
			}
		});
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, final int startId)
	{
		super.onStart(intent, startId);
		// A sticky restart can deliver a null intent; an empty one keeps the dispatcher free of
		// null checks.
		if (intent == null)
		{
			intent = new Intent();
		}
		// Alive-check intents are only enqueued while active is true; every other action is always
		// enqueued.
		if (!"jp.co.weltalin.android.ycommonwidget.ACTION_ALIVE_CHECK".equals(intent.getAction()) || this.active)
		{
			this.pendingIntents.add(intent);
			this.handler.post(this.intentProcessor);
		}
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId)
	{
		// Same enqueue rule as onStart; START_STICKY asks the system to recreate the service after
		// it is killed.
		if (intent == null)
		{
			intent = new Intent();
		}
		if (!"jp.co.weltalin.android.ycommonwidget.ACTION_ALIVE_CHECK".equals(intent.getAction()) || this.active)
		{
			this.pendingIntents.add(intent);
			this.handler.post(this.intentProcessor);
		}
		return Service.START_STICKY;
	}

	/**
	 * Normal refresh path: passing FALSE keeps fortune and weather text as they are when their
	 * URLs are missing.
	 */
	protected final void updateViews(final RemoteViews views)
	{
	    updateWidgetViews(views, Boolean.FALSE);
	}

	/**
	 * Builds every section from the caches and pushes the views; remove=TRUE resets sections with
	 * no URL to their default icon and "not available" text.
	 */
	protected final void updateWidgetViews(final RemoteViews views, Boolean remove)
	{
		views.setOnClickPendingIntent(ViewIds.logo, this.createLinkIntent(this.getString(StringIds.topUrl), "ytop1"));
		views.setOnClickPendingIntent(ViewIds.searchBox, this.createPendingIntent(ClickTarget.SEARCHBOX));
		views.setOnClickPendingIntent(ViewIds.settingButton, this.createPendingIntent(ClickTarget.SETTING));
		views.setOnClickPendingIntent(ViewIds.datetimeArea, this.createPendingIntent(ClickTarget.DATETIME));

		final Date dateObject = new Date();

		final SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		dateFormat.applyPattern("M/d");
		// For 7 March this yields "3/7", with no leading zeros.
		this.currentDate = dateFormat.format(dateObject);

		final StringBuffer weekday = new StringBuffer("(");
		final StringBuffer dayOfWeek = new StringBuffer();

		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				dayOfWeek.append(this.getString(StringIds.sunday));
				break;
			case Calendar.MONDAY:
				dayOfWeek.append(this.getString(StringIds.monday));
				break;
			case Calendar.TUESDAY:
				dayOfWeek.append(this.getString(StringIds.tuesday));
				break;
			case Calendar.WEDNESDAY:
				dayOfWeek.append(this.getString(StringIds.wednesday));
				break;
			case Calendar.THURSDAY:
				dayOfWeek.append(this.getString(StringIds.thursday));
				break;
			case Calendar.FRIDAY:
				dayOfWeek.append(this.getString(StringIds.friday));
				break;
			case Calendar.SATURDAY:
				dayOfWeek.append(this.getString(StringIds.saturday));
				break;
		}
		weekday.append(dayOfWeek).append(")");

		final SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance();
		timeFormat.applyPattern("HH:mm");
		final String timeText = timeFormat.format(dateObject);

		final String datetimeSetting = this.getDatetimeSetting();
		final String dateText = this.currentDate;
		final String weekdayText = weekday.toString();
		// Any setting other than "date" selects the time-first layout, e.g. main "14:05" and sub
		// "3/7" + "(" + weekday + ")".
		if (datetimeSetting.equals("date"))
		{
			views.setTextViewText(ViewIds.datetimeMain, dateText);
			views.setTextViewText(ViewIds.datetimeWeekday, weekdayText);
			views.setTextViewText(ViewIds.datetimeSub, timeText);
		}
		else
		{
			views.setTextViewText(ViewIds.datetimeMain, timeText);
			views.setTextViewText(ViewIds.datetimeWeekday, null);
			views.setTextViewText(ViewIds.datetimeSub, dateText + weekdayText);
		}

		// On the first update lastDisplayedDate is null, so the date is only recorded; after a day
		// change (e.g. "3/7" to "3/8") requestFortune sets the fortune loading flag before the
		// fortune section below reads it, so that section shows progress.
		if (!this.currentDate.equals(this.lastDisplayedDate))
		{
			if (this.lastDisplayedDate != null)
			{
				this.requestFortune(views);
			}
			this.lastDisplayedDate = this.currentDate;
		}

		final Context context = this.getApplicationContext();

		// トピックス
		final Boolean topicsRefreshing = this.flagCache.get("topics");
		// While topics are loading, the reload button gets the UNCLICK intent so taps do nothing.
		if (topicsRefreshing != null && topicsRefreshing.booleanValue())
		{
			views.setViewVisibility(ViewIds.topicsArea, View.INVISIBLE);
			views.setViewVisibility(ViewIds.topicsProgress, View.VISIBLE);
			views.setViewVisibility(ViewIds.topicsReload, View.INVISIBLE);

			views.setOnClickPendingIntent(ViewIds.topicsReload, this.createPendingIntent(ClickTarget.UNCLICK));
		}
		else
		{
			final TopicsCarousel carousel = (TopicsCarousel) this.objectCache.get("topics");
			if (carousel != null)
			{
				final TopicItem item = carousel.current();
				views.setViewVisibility(ViewIds.topicsArea, View.VISIBLE);
				views.setViewVisibility(ViewIds.topicsProgress, View.INVISIBLE);
				views.setViewVisibility(ViewIds.topicsReload, View.INVISIBLE);

				views.setTextViewText(ViewIds.topicsText, item.title);
				views.setOnClickPendingIntent(ViewIds.topicsArea, this.createLinkIntent(item.link, "topics"));
			}
			else
			{
				views.setViewVisibility(ViewIds.topicsArea, View.INVISIBLE);
				views.setViewVisibility(ViewIds.topicsProgress, View.INVISIBLE);
				views.setViewVisibility(ViewIds.topicsReload, View.VISIBLE);

				views.setOnClickPendingIntent(ViewIds.topicsReload, this.createPendingIntent(ClickTarget.TOPICS));
			}
		}

		// 運勢
		final Boolean fortuneRefreshing = this.flagCache.get("fortune");
		if (fortuneRefreshing != null && fortuneRefreshing.booleanValue())
		{
			views.setOnClickPendingIntent(ViewIds.fortuneArea, this.createPendingIntent(ClickTarget.UNCLICK));
			views.setViewVisibility(ViewIds.fortuneIcon, View.INVISIBLE);
			views.setViewVisibility(ViewIds.fortunePoint, View.INVISIBLE);
			views.setViewVisibility(ViewIds.fortuneProgress, View.VISIBLE);
		}
		else
		{
			// A fortune URL and a FortuneSign are both required to show the sign; the loaded
			// FortuneEntry adds the point count and link, otherwise a tap retries the fetch.
			if (this.stringCache.containsKey("fortune") && this.fortuneData != null)
			{
				views.setTextViewText(ViewIds.fortuneText, this.fortuneData.getText());
				views.setImageViewResource(ViewIds.fortuneIcon, this.fortuneData.getIconRes());

				final FortuneEntry fortune = (FortuneEntry) this.objectCache.get("fortune");
				if (fortune != null)
				{
					final String url = fortune.url;
					final String yuzuCount = String.valueOf(fortune.totalPoint);
					final String yuzuUnit = this.getString(StringIds.pointUnit);
					views.setTextViewText(ViewIds.fortunePointText, yuzuCount + yuzuUnit);
					views.setViewVisibility(ViewIds.fortunePoint, View.VISIBLE);
					views.setOnClickPendingIntent(ViewIds.fortuneArea, this.createLinkIntent(url, "fortune"));
				}
				else
				{
					this.setFortuneText(views, true);
					views.setOnClickPendingIntent(ViewIds.fortuneArea, this.createPendingIntent(ClickTarget.FORTUNE));
				}
			}
			else
			{
				// With no fortune URL, the default icon is forced only when no sign was ever built
				// or a reset was requested; the tap opens settings in either case.
				if (this.fortuneData == null || remove.booleanValue())
				{
					views.setImageViewResource(ViewIds.fortuneIcon, DrawableIds.fortuneDefault);
					this.setFortuneText(views, false);
				}
				views.setOnClickPendingIntent(ViewIds.fortuneArea, this.createPendingIntent(ClickTarget.SETTING));
			}
			views.setViewVisibility(ViewIds.fortuneProgress, View.INVISIBLE);
			views.setViewVisibility(ViewIds.fortuneIcon, View.VISIBLE);
		}

		// 天気予報
		final Boolean weatherRefreshing = this.flagCache.get("weather");
		if (weatherRefreshing != null && weatherRefreshing.booleanValue())
		{
			views.setOnClickPendingIntent(ViewIds.weatherArea, this.createPendingIntent(ClickTarget.UNCLICK));
			views.setViewVisibility(ViewIds.weatherIcon, View.INVISIBLE);
			views.setViewVisibility(ViewIds.weatherProgress, View.VISIBLE);
		}
		else
		{
			final WeatherInfo data = (WeatherInfo) this.objectCache.get("weather");

			// Loaded weather wins; with a URL but no data the section offers a retry; with no URL
			// a tap opens settings.
			if (data != null)
			{
				views.setTextViewText(ViewIds.weatherText, data.telop);

				final String weatherMark = this.getString(StringIds.temperatureUnit);
				views.setTextViewText(ViewIds.weatherMaxTemp, data.maxTemp);
				views.setTextViewText(ViewIds.weatherMaxUnit, weatherMark);
				views.setTextViewText(ViewIds.weatherMinTemp, data.minTemp);
				views.setTextViewText(ViewIds.weatherMinUnit, weatherMark);

				String url = null;
				if (data != null)
				{
					url = data.url;
				}
				views.setOnClickPendingIntent(ViewIds.weatherArea, this.createLinkIntent(url, "weather"));

				final Bitmap image = (Bitmap) this.objectCache.get("weatherImage");
				if (image != null)
				{
					views.setImageViewBitmap(ViewIds.weatherIcon, image);
				}
				else
				{
					views.setImageViewResource(ViewIds.weatherIcon, DrawableIds.weatherDefault);
				}
				views.setViewVisibility(ViewIds.weatherIcon, View.VISIBLE);
			}
			else if (this.stringCache.containsKey("weather"))
			{
				views.setImageViewResource(ViewIds.weatherIcon, DrawableIds.weatherDefault);
				this.setWeatherText(views, true);
				views.setOnClickPendingIntent(ViewIds.weatherArea, this.createPendingIntent(ClickTarget.WEATHER));
			}
			else
			{
				if (remove.booleanValue())
				{
					views.setImageViewResource(ViewIds.weatherIcon, DrawableIds.weatherDefault);
					this.setWeatherText(views, false);
				}
				views.setOnClickPendingIntent(ViewIds.weatherArea, this.createPendingIntent(ClickTarget.SETTING));
			}
			views.setViewVisibility(ViewIds.weatherProgress, View.INVISIBLE);
			views.setViewVisibility(ViewIds.weatherIcon, View.VISIBLE);
		}

		final AppWidgetManager m = AppWidgetManager.getInstance(context);
		m.updateAppWidget(this.widgetComponent, views);

		// Sends the daily count at most once per date, and only at or after 03:00: at 02:30 on
		// "3/8" it is skipped, at 03:00 it is sent and the date is persisted.
		if (!TextUtils.isEmpty(this.currentDate) && this.updater.isNetworkAvailable())
		{
			final Calendar calendar = Calendar.getInstance();
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (!this.currentDate.equals(this.lastActiveDate) && hour >= 3)
			{
				final String pretag = PreinstallTag.getTag(this.getApplicationContext());
				final String url = this.dataStore.buildDailyCountUrl(pretag);

				this.dataStore.sendRequest(url);

				this.lastActiveDate = this.currentDate;
				new PreferenceStore(this.getApplicationContext()).putString("date_activeuu", this.currentDate, false);
			}
		}
	}

	/**
	 * Loading flags are read by updateWidgetViews to show the progress indicator and disable taps
	 * for that section.
	 */
	private void markLoading(final String key)
	{
		this.flagCache.put(key, Boolean.TRUE);
	}

	protected final void markLoaded(final String key)
	{
		this.flagCache.put(key, Boolean.FALSE);
	}

	/** 天気を取得 */
	boolean updateWeather(final Context context)
	{
		final String currentWeather = WeatherParser.buildWeatherUrl(context, this.appId);
		final String oldWeather = this.stringCache.get("weather");
		if (currentWeather == null)
		{
			this.stringCache.remove("weather");
		}
		else
		{
			if (currentWeather.equals(oldWeather))
				return false;
			this.stringCache.put("weather", currentWeather);
		}
		return true;
	}

	/** 運勢Urlを取得 */
	boolean updateFortune(final Context context)
	{
		final String currentFortune = FortuneParser.buildFortuneUrl(context, this.appId);
		final String oldFortune = this.stringCache.get("fortune");
		if (currentFortune == null)
		{
			this.stringCache.remove("fortune");
			this.fortuneData = null;
		}
		else
		{
			if (currentFortune.equals(oldFortune))
				return false;

			try
			{
				this.stringCache.put("fortune", currentFortune);
				this.fortuneData = FortuneSign.create(context, Integer.parseInt(this.getSetting("fortune_setting")));
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				this.stringCache.remove("fortune");
				this.fortuneData = null;
			}
		}
		return true;
	}

	/** リンクへ飛ぶ Intentを作成 */
	private PendingIntent createLinkIntent(final String url, final String ts)
	{
		final String clickUrl = this.dataStore.buildClickUrl(url, ts);

		final Context context = this.getApplicationContext();
		final BrowserIntentBuilder searchBuilder = new BrowserIntentBuilder(context, clickUrl);
		searchBuilder.setBrowserPackage(YCommonWidgetService.class.getPackage().getName());
		final Intent clickIntent = searchBuilder.buildIntent();

		return PendingIntent.getActivity(context, this.requestCodeBase + 3, clickIntent, 0);
	}

	/** アクティビティ開く Intentを作成 */
	private PendingIntent createPendingIntent(final ClickTarget currentTarget)
	{
		// Service intents all use the base request code and are told apart by action; settings
		// uses base+1, search base+2, and the default case an empty activity intent at base, so
		// with base 0 the codes are 0, 1, 2 and 3 for links.
		int rc = this.requestCodeBase;

		final Context context = this.getApplicationContext();
		Intent clickIntent = null;
		switch (currentTarget)
		{
			case DATETIME:
			{
				clickIntent = new Intent(context, getClass());
				clickIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_DATETIME_CHANGED");

				return PendingIntent.getService(context, rc, clickIntent, 0);
			}
			case SETTING:
			{
				clickIntent = new Intent(context, YCommonWidgetSettingsActivity.class);

				rc++;
				clickIntent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", true);
				clickIntent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE", this.widgetType);
				break;
			}
			case SEARCHBOX:
			{
				clickIntent = new Intent(context, SearchActivity.class);

				rc += 2;
				clickIntent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", true);
				clickIntent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE", this.widgetType);
				clickIntent.putExtra("widget", true);
				break;
			}
			case TOPICS:
			{
				clickIntent = new Intent(context, getClass());
				clickIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_TOPICS_BUTTON");

				return PendingIntent.getService(context, rc, clickIntent, 0);
			}
			case FORTUNE:
			{
				clickIntent = new Intent(context, getClass());
				clickIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_FORTUNE_BUTTON");

				return PendingIntent.getService(context, rc, clickIntent, 0);
			}
			case WEATHER:
			{
				clickIntent = new Intent(context, getClass());
				clickIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_WEATHER_BUTTON");

				return PendingIntent.getService(context, rc, clickIntent, 0);
			}
			case ALIVE_CHECK:
			{
				clickIntent = new Intent(context, getClass());
				clickIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_ALIVE_CHECK");

				return PendingIntent.getService(context, rc, clickIntent, 0);
			}
			default:
			{
				clickIntent = new Intent();
				break;
			}
		}

		return PendingIntent.getActivity(context, rc, clickIntent, 0);
	}

	@Override
	public final void onTimeChanged()
	{
		// Clock and configuration changes only need a view rebuild, done on the worker thread.
		this.handler.post(this.refreshTask);
	}

	@Override
	public final void onConfigChanged()
	{
		this.handler.post(this.refreshTask);
	}

	@Override
	public final void onMediaMounted()
	{
		// Preferences are reloaded on the worker thread once storage is mounted.
		this.handler.post(new PreferenceReloadTask(this));
	}

	@Override
	public final void onScreenOff()
	{
		/*
		 * API 4以下ではアラームを解除してからサービス終了
		 */
		if (Build.VERSION.SDK_INT <= 4)
		{
			final AlarmManager alarm = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);
			final PendingIntent alarmIntent = this.createPendingIntent(ClickTarget.ALIVE_CHECK);
			alarm.cancel(alarmIntent);
		}
		this.stopSelf();
	}

	protected final RemoteViews createRemoteViews()
	{
		// Only landscape gets the landscape layout; portrait or an undefined orientation gets the
		// portrait one.
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return new RemoteViews(this.getPackageName(), LayoutIds.widgetLandscape);

		return new RemoteViews(this.getPackageName(), LayoutIds.widgetPortrait);
	}

	@Override
	public final void onResult(final int unusedWebAppId, final String requestType, final String occs, final int occi, final List< byte[] > data, final int resultType)
	{
		// Results are queued and handled by updateTask on the worker thread rather than in this
		// callback.
		this.pendingUpdates.add(new FeedRequest(this, unusedWebAppId, requestType, occs, occi, data, resultType));
		this.handler.post(this.updateTask);
	}

	/** 運勢取得 */
	protected final void requestFortune(final RemoteViews views)
	{
		// Does nothing without a fortune URL; otherwise flags loading, shows "loading" if views
		// are given, and asks the loader with 0 as its third argument.
		final String url = this.stringCache.get("fortune");
		if (url != null)
		{
			this.markLoading("fortune");
			if (views != null)
			{
				this.setFortuneText(views, true);
			}
			this.updater.requestLoad(url, "fortune", 0, 0);
		}
	}

	/** 運勢のテキストをセットする */
	private void setFortuneText(final RemoteViews views, final boolean progress)
	{
		// The point count is hidden in both states because it only applies to a loaded entry.
		views.setViewVisibility(ViewIds.fortunePoint, View.INVISIBLE);
		if (progress)
		{
			views.setTextViewText(ViewIds.fortuneText, this.getString(StringIds.loading));
		}
		else
		{
			views.setTextViewText(ViewIds.fortuneText, this.getString(StringIds.notAvailable));
		}
	}

	/** 天気予報取得 */
	protected final void requestWeather(final RemoteViews views)
	{
		// Same pattern as requestFortune, passing 1000*60*60 = 3,600,000 (one hour in
		// milliseconds) to the loader.
		final String url = this.stringCache.get("weather");
		if (url != null)
		{
			this.markLoading("weather");
			if (views != null)
			{
				this.setWeatherText(views, true);
			}
			this.updater.requestLoad(url, "weather", 1000 * 60 * 60 * 1, 0);
		}
	}

	/** 天気予報のテキストをセットする */
	private void setWeatherText(final RemoteViews views, final boolean progress)
	{
		// Units are blanked so "not available" temperatures do not carry a degree mark.
		views.setTextViewText(ViewIds.weatherMaxTemp, this.getString(StringIds.notAvailable));
		views.setTextViewText(ViewIds.weatherMaxUnit, new String(""));
		views.setTextViewText(ViewIds.weatherMinTemp, this.getString(StringIds.notAvailable));
		views.setTextViewText(ViewIds.weatherMinUnit, new String(""));
		if (progress)
		{
			views.setTextViewText(ViewIds.weatherText, this.getString(StringIds.loading));
		}
		else
		{
			views.setTextViewText(ViewIds.weatherText, this.getString(StringIds.notAvailable));
		}
	}

	/** タイマーを開始 */
	protected final void startTimer()
	{
		// Only one timer at a time; a daemon Timer runs PostTimerTask after 10 s and then every 10
		// s.
		if (this.timer == null)
		{
			this.timer = new Timer(true);
			this.timer.schedule(new PostTimerTask(this), 10000L, 10000L);
		}
	}

	/** タイマーを停止 */
	protected final void stopTimer()
	{
		// Cancel, purge and null out, so a later startTimer can create a new timer.
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
	}

	/** トピックス取得処理 */
	protected final void requestTopics()
	{
		// The rotation timer is stopped while topics reload; the loader gets 1000*60*15 = 900,000
		// (15 minutes in milliseconds).
		this.stopTimer();
		this.markLoading("topics");

		final String url = this.stringCache.get("topics");
		this.updater.requestLoad(url, "topics", 1000 * 60 * 15, 0);
	}

	/** ウィジット情報を保存する */
	protected final void sendWidgetInfo()
	{
		// Writes both keys in one putAll call.
		final Map< String, String > settings = new HashMap< String, String >(2);
		settings.put("widget_setting", "1");
		settings.put("widget_version", this.getApplicationContext().getString(StringIds.widgetVersion));
		new PreferenceStore(this.getApplicationContext()).putAll(settings);
	}

	/** 設定を読み取る */
	private String getSetting(final String key)
	{
		final PreferenceStore storage = new PreferenceStore(this.getApplicationContext());
		return storage.getString(key);
	}

	/** 設定を保存する */
	protected final void saveSetting(final String key, final String value)
	{
		final PreferenceStore storage = new PreferenceStore(this.getApplicationContext());
		storage.putString(key, value);
	}

	/**
	 * Applies changed preference keys: a changed fortune or weather URL drops its cache and
	 * refetches, a datetime change just counts, and the color key is ignored.
	 */
	protected final void handleSettingChanges(final List< String > extra)
	{
	    boolean isFirst = false;
		int changedNum = 0;
		final RemoteViews views = this.createRemoteViews();
		for (final String key : extra)
		{
			if ("fortune_setting".equals(key))
			{
				boolean refresh = false;
				if (this.updateFortune(this.getApplicationContext()))
				{
					refresh = true;
					this.updater.removeCache("fortune");
					this.requestFortune(views);
				}

				if (refresh)
				{
					changedNum++;
				}
			}
			else if ("weather_location".equals(key))
			{
				boolean refresh = false;
				if (this.updateWeather(this.getApplicationContext()))
				{
					refresh = true;
					this.updater.removeCache("weather");
					this.updater.removeCache("weatherImage");
					this.requestWeather(views);
				}

				if (refresh)
				{
					changedNum++;
				}
			}
			else if ("datetime_setting".equals(key))
			{
				changedNum++;
			}
			else if ("color_setting".equals(key))
			{
			}
		}

		// Views are pushed only if something changed; the first such push while active clears
		// active and passes remove=TRUE, so sections without a URL are reset to defaults, and
		// later pushes pass FALSE.
		if (changedNum > 0)
		{
			if (this.active)
			{
			    this.active = false;
				isFirst = true;
			}

			this.updateWidgetViews(views, Boolean.valueOf(isFirst));
		}
	}

	/**
	 * Defaults to "date" when the preference is unset.
	 */
	final String getDatetimeSetting()
	{
		final String datetimeSetting = this.getSetting("datetime_setting");
		if (datetimeSetting == null)
			return "date";
		return datetimeSetting;
	}

	static void recycleWeatherImage(final YCommonWidgetService service)
	{
	    // Removed from the cache before recycle so later view builds fall back to the default icon
	    // instead of a recycled bitmap.
	    final Bitmap image = (Bitmap) service.objectCache.get("weatherImage");
	    if (image != null)
	    {
	        service.objectCache.remove("weatherImage");
	        image.recycle();
	    }
	}

	static void releaseTopics(final YCommonWidgetService service)
	{
	    // Removed before clearing so updateWidgetViews sees no carousel and shows the reload
	    // button.
	    final TopicsCarousel carousel = (TopicsCarousel) service.objectCache.get("topics");
	    if (carousel != null)
	    {
	        service.objectCache.remove("topics");
	        carousel.clear();
	    }
	}
}
