/*
 * Downloads app content ahead of use in one background pass, driven by which sections the
 * configuration enables. For each section, a prepare method queues a list feed on the first level.
 * It also attaches a finished runnable that, once the feed's rows arrive in onDataReady, queues
 * image and detail transactions on the second level; their own runnables may queue images on the
 * third. startTransactions then runs the three levels strictly in order on a download thread,
 * while the runner thread polls until every transaction of a level is complete. The shared
 * counters workDone and totalWork drive a notification that shows the start, a percentage, the
 * finish or an interruption.
 */
package com.zalralor.batchdownload;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import com.turfpath.app_23335.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Singleton that receives feed results itself through the OnDataReadyAdapter callbacks, so every
 * DataFeed transaction it starts reports back to onDataError or onDataReady below.
 */
public class BatchDownloadManager extends OnDataReadyAdapter {

    public static final String TAG = BatchDownloadManager.class.getName();
    /**
     * Created eagerly, so the constructor's injection, ConfigManager lookup and channel setup run
     * the first time the class is used.
     */
    private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();
    /**
     * Notification kinds for sendNotification; only these three values select a branch there.
     */
    private static final int DOWNLOAD_STARTING = 0;
    private static final int DOWNLOAD_FINISHED = 1;
    private static final int DOWNLOAD_INTERRUPTED = 2;
    // five minutes in milliseconds
    private static final int TRANSACTION_TIMEOUT = 300_000;
    private static final String CHANNEL_ID = "channel_batch_download";
    /**
     * Pixel size requested for the application image in prepareMiscellaneous.
     */
    private static int IMG_WIDTH = 80;
    private static int IMG_HEIGHT = 80;

    @Inject DownloadManager downloadManager;

    /**
     * Set by the runner thread and cleared on the main thread together with the finished or
     * interrupted notification; stop() acts only while it is true.
     */
    private boolean isRunning;
    private long startTimeMs;
    /**
     * workDone counts transactions finished or given up, and totalWork counts transactions queued.
     * totalWork keeps growing while levels run, because finished runnables queue more work.
     * Neither counter is reset by start or setupTransactions.
     */
    private volatile int workDone;
    private volatile int totalWork = 0;

    /**
     * All notification work is posted through this handler, so sendNotification and updateProgress
     * run on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Turns the counters into a percentage: workDone / totalWork is rounded half-up to two
     * decimals, then multiplied by 100. For example, 37 of 120 gives 0.308, then 0.31, then 31.
     */
    private Runnable updateProgress = new Runnable() {
        @Override public void run() {
            int percentDone = new BigDecimal(workDone)
                    .divide(new BigDecimal(totalWork), 2, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(100))
                    .intValue();
            // Percentages above 95 are not drawn, so the bar never looks full before the finished
            // notification replaces it. Nothing is drawn until sendNotification has built
            // mBuilder.
            if (percentDone <= 95 && mBuilder != null) {
                mBuilder.setProgress(100, percentDone, false);
                // Reusing the id TAG.hashCode() updates the one batch notification instead of
                // adding a new one.
                notificationMan.notify(TAG.hashCode(), mBuilder.build());
            }
        }
    };

    /**
     * Replaced by each sendNotification call; updateProgress edits whichever builder was built
     * last.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationMan;

    /** first level of transactions, usually the category listing */
    private volatile List<Transaction> firstLevel;
    /** the 2nd level of transaction created during processing of first-level */
    private volatile List<Transaction> secondLevel;
    /** the 3rd level of transactions, usually details of list data */
    private volatile List<Transaction> thirdLevel;
    /** the level whose transactions are currently being run */
    private volatile List<Transaction> activeLevel;
    /**
     * DataFeed transactions started but not yet answered; the download thread waits while this
     * holds more than five.
     */
    private volatile List<Transaction> running;
    /**
     * Transactions already retried once by onDataError; a second failure of the same transaction
     * is final.
     */
    private volatile List<Transaction> retries;
    private ConfigManager confMan;
    /**
     * Replaced on every start; interrupted by stop and by checkNetwork.
     */
    private Thread runnerThread;
    // thread used for fetching
    private Thread downloadThread;

    /**
     * Injects downloadManager through the app component. On Android O and later it also registers
     * the channel that sendNotification posts to; notifications posted with CHANNEL_ID are not
     * shown on those versions unless that channel exists.
     */
    private BatchDownloadManager() {
        L.i(TAG, "BatchDownloadManager() construction");
        ((App) App.get()).getComponent().inject(this);
        confMan = ConfigManager.get();
        notificationMan = (NotificationManager) App.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources res = App.get().getResources();
            String name = res.getString(io.rover.R.string.app_name);
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            notificationMan.createNotificationChannel(channel);
        }
    }

    public static BatchDownloadManager get() {
        return INSTANCE;
    }

    /**
     * Returns without doing anything when Utils.isNetworkUp reports no network. Otherwise the
     * whole batch runs on a new minimum-priority thread, so the caller's thread is not blocked.
     */
    public void start(final Activity context) {
        if (!Utils.isNetworkUp()) {
            return;
        }
        runnerThread = ThreadFactory.newThread(new Runnable() {
            @Override public void run() {
                startTimeMs = System.currentTimeMillis();
                // The starting notification is posted to the main thread before setupTransactions
                // blocks this thread for the whole batch.
                handler.post(new Runnable() { public void run() { sendNotification(DOWNLOAD_STARTING); } });
                L.d(TAG, "Batch Download Starting");
                isRunning = true;
                setupTransactions();
            }
        }, Strings.build(TAG, "->runnerThread.start()"));
        runnerThread.setPriority(Thread.MIN_PRIORITY);
        runnerThread.start();
    }

    /**
     * Stops the downloading process and shows the interrupted notification.
     */
    public void stop() {
        if (isRunning) {
            handler.removeCallbacks(updateProgress);
            handler.post(new Runnable() { public void run() {
                sendNotification(DOWNLOAD_INTERRUPTED);
            } });
            // Interrupting both threads ends the download loop and makes beginLevelAndMonitor
            // return, so every remaining level is skipped.
            downloadThread.interrupt();
            runnerThread.interrupt();
            isRunning = false;
        }
    }

    /**
     * Runs on the runner thread and blocks until every enabled section has been processed in turn.
     * The lists are recreated first, so a new run starts with empty levels, running and retries.
     * Each prepare call fills firstLevel, and startTransactions drains and clears all three
     * levels, so two sections never share a level.
     */
    private void setupTransactions() {
        firstLevel = new ArrayList<>();
        secondLevel = new ArrayList<>();
        thirdLevel = new ArrayList<>();
        running = new ArrayList<>();
        retries = new ArrayList<>();
        prepareCategories();
        // Categories alone are guarded, since prepareCategories may queue nothing; each other
        // enabled section always queues one first-level feed.
        if (!firstLevel.isEmpty()) {
            startTransactions();
        }

        if (confMan.hasSection("SpeakersViewController")) {
            prepareItems(5);
            startTransactions();
        }
        if (confMan.hasSection("DirectoryViewController")) {
            prepareItems(6);
            startTransactions();
        }
        if (confMan.hasSection("ItemsViewController")) {
            prepareItems(1);
            startTransactions();
        }
        if (confMan.hasSection("TourBusViewController") ||
                confMan.hasSection("SessionsViewController")) {
            prepareTour();
            startTransactions();
        }
        if (confMan.hasSection("AttendeesViewController")) {
            prepareAttendees();
            startTransactions();
        }
        if (confMan.hasSection("DiscViewController")) {
            prepareDiscography();
            startTransactions();
        }
        if (confMan.hasSection("FavoritesViewController")) {
            prepareFavorites();
            startTransactions();
        }
        if (confMan.hasSection("FeaturesViewController")) {
            prepareFeatures();
            startTransactions();
        }
        if (confMan.hasSection("MusicViewController")) {
            prepareMusic();
            startTransactions();
        }
        if (confMan.hasSection("NewsViewController")) {
            prepareNews();
            startTransactions();
        }
        if (confMan.hasSection("PhotosViewController")) {
            preparePhotos();
            startTransactions();
        }
        if (confMan.hasSection("LocationsViewController")) {
            prepareLocations();
            startTransactions();
        }
        // Runs for every configuration: the application image and theme backgrounds are fetched
        // last.
        prepareMiscellaneous();
        startTransactions();
        // The finished flag is stored only when every queued transaction has been counted.
        // Transactions given up after a retry count toward this, but work skipped by an
        // interruption does not.
        if (workDone == totalWork) {
            PreferenceManager.get().setBoolean("batchDownloadFinished", true);
        }
        long end = System.currentTimeMillis();
        long duration = end - startTimeMs;
        // Example: 125,000 ms gives 2 minutes, and 125,000 % 60,000 = 5,000 ms gives 5 seconds.
        long durationMinutes = duration / (60*1000);
        long durationSeconds = duration % (60 * 1000) / 1000;
        L.i(TAG, Strings.build("Batch download has finished in -> ",
                String.valueOf(durationMinutes), " minutes, ", String.valueOf(durationSeconds), " seconds"));
        // Pending progress posts are dropped first, so a queued updateProgress cannot edit the
        // finished notification after it is shown.
        handler.removeCallbacks(updateProgress);
        handler.post(new Runnable() { public void run() {
            sendNotification(DOWNLOAD_FINISHED);
            isRunning = false;
        } });
    }

    /**
     * Runs the three levels strictly in order, and each beginLevelAndMonitor call returns only
     * when its level is complete. So the finished runnables of level one have queued all of level
     * two before it starts, and likewise for level three.
     */
    private void startTransactions() {
        // activeLevel is set before each level starts, because onDataReady and onDataError look up
        // transactions in it by request id.
        activeLevel = firstLevel;
        beginLevelAndMonitor(activeLevel);
        activeLevel = secondLevel;
        beginLevelAndMonitor(activeLevel);
        activeLevel = thirdLevel;
        beginLevelAndMonitor(activeLevel);
        // Clearing keeps the same list objects, so buildLevelLogString's identity checks still
        // work; the next section's prepare call refills them.
        clearTransactions();
    }

    private void clearTransactions() {
        firstLevel.clear();
        secondLevel.clear();
        thirdLevel.clear();
    }

    /**
     * Blocks the runner thread until every transaction in list is complete, polling every three
     * seconds.
     */
    private void beginLevelAndMonitor(final List<Transaction> list) {
        // Once the runner has been interrupted this returns at once, so every later level and
        // section is skipped.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        runTransactions(list);
        // An empty list counts as finished, so a level with no queued work costs no wait.
        while (!isLevelFinished(list)) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                L.w(TAG, "Batch download manager interrupted", e);
                // The flag is restored so that the check at the top of this method ends the
                // remaining levels.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Completion is set by executeTransaction for images and by onDataReady or onDataError for
     * feeds.
     */
    private boolean isLevelFinished(final List<Transaction> list) {
        for (Transaction t : list) {
            if (!t.isComplete()) { return false; }
        }
        return true;
    }

    /**
     * The serial execution of the Transaction occurs here.
     *
     * @param list, a list of transactions to execute
     */

    private void runTransactions(final List<Transaction> list) {
        Factory.resetIdGenerator();

        // Starts the level's transactions one after another on a separate thread while
        // beginLevelAndMonitor waits on the runner thread. Image transactions complete inside
        // executeTransaction; feed transactions complete later, in the callbacks.
        downloadThread = ThreadFactory.newThread(new Runnable() {
            @Override public void run() {
                for (Transaction t : list) {
                    // Reads the field, which stop and checkNetwork interrupt to end this loop
                    // early.
                    if (downloadThread.isInterrupted()) {
                        break;
                    }
                    // trying not to thrash it
                    while (running.size() > 5) {
                        Utils.sleep(250);
                    }
                    executeTransaction(t);
                    // Checked after every transaction, so a lost connection stops the run after
                    // the current item.
                    checkNetwork();
                }
            }
        }, Strings.build(TAG, "-> runTransactions().downloadThread"));
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();
    }

    /**
     * Synchronized on this manager, the same lock as onDataReady and onDataError, so starting a
     * transaction never overlaps a callback. onDataError re-enters this method for a retry.
     */
    private synchronized void executeTransaction(final Transaction t) {
        String url = t.getUrl();
        switch (t.getType()) {
            case Image:
                // Images already on disk are not downloaded again but still count as done.
                if (!DataAccess.isOnDisk(t.getUrl())) {
                    try {
                        downloadManager.loadImage(t.getUrl());
                    } catch (Exception e) {
                        L.e(TAG, e.getMessage());
                    }
                    // A failed image load is only logged. The image is still counted and marked
                    // complete, and it is not retried.
                    ++workDone;
                    t.setComplete(true);
                } else {
                    t.setComplete(true);
                    ++workDone;
                    if (workDone % 5 == 0) {
                        handler.post(updateProgress);
                    }
                }
                break;
            case DataFeed:
                // Added before the request so the throttle in runTransactions sees it; onDataReady
                // or onDataError removes it.
                running.add(t);
                DataAccess da = DataAccess.newInstance();
                // These settings apply only to this DataAccess instance, since a new one is made
                // for each feed.
                da.setSuspendTimeoutNotifications(true);
                da.extendTImeout(TRANSACTION_TIMEOUT);
                // This manager is the listener, and the transaction id is the request id. The
                // callbacks cast the id to Integer and use it as an index into activeLevel, so a
                // transaction's id must match its position in the level being run.
                da.getFreshData(url, t.getFeedType(), this, t.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Gives the network one five-second grace period. If it is still down, the run stops as in
     * stop(), but here isRunning is cleared on the main thread along with the notification.
     */
    private void checkNetwork() {
        if (!Utils.isNetworkUp()) {
            Utils.sleep(5000);
        }
        if (!Utils.isNetworkUp()) {
            handler.removeCallbacks(updateProgress);
            handler.post(new Runnable() { public void run() {
                sendNotification(DOWNLOAD_INTERRUPTED);
                isRunning = false;
            } });
            // Interrupting downloadThread ends its loop at the next check; interrupting
            // runnerThread wakes beginLevelAndMonitor from its sleep so it returns.
            downloadThread.interrupt();
            runnerThread.interrupt();
        }
    }

    /**
     * Builds a fresh notification for the given kind and posts it under the shared id, replacing
     * whatever batch notification was showing. The builder is kept in mBuilder so updateProgress
     * can change its progress.
     */
    private void sendNotification(final int type) {
        Context ctx = App.get();
        mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_download);
        Resources res = ctx.getResources();
        // The app icon is scaled to the platform's large-icon width.
        int size = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap pic = GraphicsHelper.getScaledBitmap(R.drawable.icon, size);
        mBuilder.setLargeIcon(pic);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentTitle(ctx.getString(R.string.content_download));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        String notificationText = ctx.getString(R.string.downloading_all_content);
        // Starting: the notification is ongoing, so it cannot be swiped away, and the bar stays
        // indeterminate until the first percentage arrives.
        if (type == DOWNLOAD_STARTING) {
            mBuilder.setOngoing(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setProgress(100, 0, true);
        } else if (type == DOWNLOAD_FINISHED) {
            notificationText = ctx.getString(R.string.downloading_content_finished);
            mBuilder.setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
        } else if (type == DOWNLOAD_INTERRUPTED) {
            notificationText = ctx.getString(R.string.downloading_content_interrupted);
            mBuilder.setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
        }
        mBuilder.setTicker(notificationText);
        mBuilder.setContentText(notificationText);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(ctx, HomeActivity.class);
        // Tapping opens HomeActivity; these flags bring back an existing HomeActivity and close
        // any activities above it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(ctx, 0, resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);

        notificationMan.notify(TAG.hashCode(), mBuilder.build());
    }


    /**
     * Collects one category section for each tab whose controller
     * ConfigManager.getSectionForCategory maps to a non-empty section, then queues a categories
     * feed per section. A section reached from two tabs is queued twice, since the list is not
     * de-duplicated.
     */
    private void prepareCategories() {
        List<DataRow> tabData = confMan.getTabData();
        ArrayList<String> sections = new ArrayList<>();
        for (DataRow dr : tabData) {
            String section = dr.getValue(R.string.K_TAB_CONTROLLER);
            String categorySection = ConfigManager.getSectionForCategory(section);
            if (!Utils.isEmpty(categorySection)) {
                sections.add(categorySection);
            }
        }
        for (final String section : sections) {
            final Transaction trx = Factory.newTransaction(confMan.getCategoriesUrl(section), AppSections.CATEGORIES);
            firstLevel.add(trx);
            ++totalWork;
            // Runs from onDataReady before the categories feed is marked complete, so everything
            // it adds is in secondLevel before that level starts.
            trx.setFinishedRunnable(new Runnable() { public void run() {
                for (DataRow dr : trx.getResults()) {
                    // For each category row, the featured image is queued only if present and the
                    // row image always, even when empty. An items feed is added when both the
                    // category id and its URL are non-empty. For example, a row with an id but no
                    // featured image adds 2 to totalWork.
                    String url = dr.getValue(R.string.K_FEATURED_IMAGE);
                    if (!Utils.isEmpty(url)) {
                        secondLevel.add(Factory.newTransaction(url, Type.Image));
                        ++totalWork;
                    }
                    url = dr.getValue(R.string.K_ROW_IMAGE);
                    secondLevel.add(Factory.newTransaction(url, Type.Image));
                    ++totalWork;

                    String categoryId = dr.getValue(R.string.K_ID);
                    url = confMan.getCategorizedSectionUrl(section, categoryId);
                    if (!Utils.isEmpty(categoryId) && !Utils.isEmpty(url)) {
                        Transaction t = Factory.newTransaction(url, "Items");
                        secondLevel.add(t);
                        ++totalWork;
                    }
                }
            }});
        }
    }

    /**
     * Each attendee row queues its list image and, when a country is set, the flag image from
     * confMan.getFlagUrl, so a row adds 1 or 2 to totalWork.
     */
    private void prepareAttendees() {
        final Transaction trx = Factory.newTransaction(confMan.getAttendeesUrl("0"), AppSections.ATTENDEES);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = UrlUtils.getListImageUrl(dr);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                String country = dr.getValue(R.string.K_COUNTRY);
                if (!Utils.isEmpty(country)) {
                    url = confMan.getFlagUrl(country);
                    secondLevel.add(Factory.newTransaction(url, Type.Image));
                    ++totalWork;
                }
            }
        } });
    }

    private void prepareNews() {
        final Transaction trx = Factory.newTransaction(confMan.getNewsUrl(1,"0"), AppSections.NEWS);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            NewsModel newsModel = (NewsModel) trx.getDataModel();
            for (DataRow dr : trx.getResults()) {
                // The featured image comes from the model, not the row, so the same URL is queued
                // once for every row.
                String url = newsModel.getFeaturedImageUrl();
                if (!Utils.isEmpty(url)) {
                    secondLevel.add(Factory.newTransaction(url, Type.Image));
                    ++totalWork;
                }
                boolean isTwitter = false;
                // Twitter rows use the detail image URL for their picture; other rows use the list
                // image.
                if (NewsModel.NewsTypes.twitter.toString().equals(newsModel.getType(dr))) {
                    isTwitter = true;
                }
                url = isTwitter ? UrlUtils.getDetailImageUrl(dr) : UrlUtils.getListImageUrl(dr);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                String newsId = dr.getValue(R.string.K_GUID);
                final Transaction detail = Factory.newTransaction((confMan.getNewsDetailUrl(newsId)), AppSections.NEWS_DETAIL);
                secondLevel.add(detail);
                ++totalWork;
                // Only Twitter rows get a third-level image, taken from the first row of their
                // detail feed. If that feed has no rows, get(0) throws, and onDataReady's catch
                // still marks the detail complete.
                if (isTwitter) {
                    detail.setFinishedRunnable(new Runnable(){ public void run() {
                        String url = UrlUtils.getListImageUrl(detail.getResults().get(0));
                        thirdLevel.add(Factory.newTransaction(url, Type.Image));
                        ++totalWork;
                    }});
                }
            }
        } });
    }

    /**
     * Each photo row with a detail image URL queues that URL twice, adding 2 to totalWork; rows
     * without one are skipped.
     */
    private void preparePhotos() {
        final Transaction trx = Factory.newTransaction((confMan.getPhotosUrl("0")), AppSections.PHOTOS);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = UrlUtils.getDetailImageUrl(dr);
                if (Utils.isEmpty(url)) { continue; }
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
            }
        } });
    }

    /**
     * Each feature row queues its K_IMGURL image on the second level, even when the value is
     * empty.
     */
    private void prepareFeatures() {
        final Transaction trx = Factory.newTransaction((confMan.getFeaturesUrl("0")), AppSections.FEATURES);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_IMGURL);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
            }
        } });
    }
    /**
     * Locations are requested with offset "0" and null sort, order and category.
     */
    private void prepareLocations() {
        String sort = null;
        String orderBy = null;
        String offset = "0";
        String categoryId = null;
        final Transaction trx = Factory.newTransaction((confMan.getLocationsUrl(sort, orderBy, offset, categoryId)), AppSections.LOCATIONS);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_ICON_IMGURL);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                String id = dr.getValue(R.string.K_ID);
                final Transaction detail = Factory.newTransaction(confMan.getLocationsDetailUrl(id), AppSections.LOCATIONS_DETAIL);
                secondLevel.add(detail);
                ++totalWork;
                detail.setFinishedRunnable(new Runnable() { public void run() {
                    // The detail feed's first row supplies the image queued on the third level; an
                    // empty detail result throws here and is caught in onDataReady.
                    String detailUrl = detail.getResults().get(0).getValue(R.string.K_IMGURL);
                    thirdLevel.add(Factory.newTransaction(detailUrl, Type.Image));
                    ++totalWork;
                } });
            }
        } });
    }

    /**
     * Each favorites row queues its K_IMGURL image on the second level.
     */
    private void prepareFavorites() {
        final Transaction trx = Factory.newTransaction((confMan.getFavoritesUrl("index", null)), AppSections.FAVORITES);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_IMGURL);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
            }
        } });
    }

    /**
     * The tour list queues no images itself. Each row queues a detail feed, and each detail's
     * first row queues its flyer image on the third level.
     */
    private void prepareTour() {
        final Transaction trx = Factory.newTransaction((confMan.getToursUrl("0", 1, "", "")), AppSections.TOUR);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String id = dr.getValue(R.string.K_GUID);
                final Transaction preview = Factory.newTransaction((confMan.getToursDetailUrl(id)), AppSections.TOUR_DETAIL);
                secondLevel.add(preview);
                ++totalWork;
                preview.setFinishedRunnable(new Runnable() { public void run() {
                    String url = preview.getResults().get(0).getValue(R.string.K_FLYER_IMAGE);
                    thirdLevel.add(Factory.newTransaction(url, Type.Image));
                    ++totalWork;
                } });
            }
        } });
    }

    private void prepareRoster() {
        final Transaction trx = Factory.newTransaction((confMan.getRosterUrl("0")), AppSections.ROSTER);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_HEADSHOT);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
            }
        } });
    }

    /**
     * Each discography row queues its cover image and a detail feed on the second level; each
     * detail's first row queues its own cover image on the third.
     */
    private void prepareDiscography() {
        final Transaction trx = Factory.newTransaction((confMan.getDiscographyUrl("0")), AppSections.DISCOGRAPHY);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_CFIMAGE);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                String id = dr.getValue(R.string.K_GUID);
                final Transaction detail = Factory.newTransaction((confMan.getDiscographyDetailUrl(id)), "DiscographyDetailActivity");
                secondLevel.add(detail);
                ++totalWork;
                detail.setFinishedRunnable(new Runnable() { public void run() {
                    String detailUrl = detail.getResults().get(0).getValue(R.string.K_CFIMAGE);
                    thirdLevel.add(Factory.newTransaction(detailUrl, Type.Image));
                    ++totalWork;
                } });
            }
        } });
    }

    /**
     * Called for three configured sections with different section ids. Each row queues its image
     * and a detail feed. The detail's runnable queues the detail image and every image referenced
     * in the detail's HTML description.
     */
    private void prepareItems(int sectionId) {
        final Transaction trx = Factory.newTransaction(confMan.getItemsUrl(sectionId, "0"), "Items");
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                String url = dr.getValue(R.string.K_IMG);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
                String itemId = dr.getValue(R.string.K_GUID);
                final Transaction detail = Factory.newTransaction((confMan.getItemsDetailUrl(itemId)), AppSections.ITEMS_DETAIL);
                secondLevel.add(detail);
                ++totalWork;
                detail.setFinishedRunnable(new Runnable() { public void run() {
                    String detailUrl = detail.getResults().get(0).getValue(R.string.K_IMG);
                    thirdLevel.add(Factory.newTransaction(detailUrl, Type.Image));
                    ++totalWork;
                    // detailUrl now holds the description HTML; when the description is empty,
                    // only the detail image has been queued.
                    detailUrl = detail.getResults().get(0).getValue(R.string.K_DESCRIPTION);
                    if (TextUtils.isEmpty(detailUrl)) {
                        return;
                    }
                    // Captures the src value of each img tag written with single or double quotes;
                    // for example, <img alt="x" src='a.png'> yields a.png. Tags whose src is
                    // unquoted are not matched.
                    String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*(?:>.*?</img>|>)";
                    Matcher matcher = Pattern.compile(regex).matcher(detailUrl);
                    while (matcher.find()) {
                        if (!TextUtils.isEmpty(matcher.group(1))) {
                            thirdLevel.add(Factory.newTransaction(matcher.group(1), Type.Image));
                            ++totalWork;
                        }
                    }
                } });
            }
        } });
    }

    private void prepareMenus() {
        Transaction trx = Factory.newTransaction(confMan.getMenusUrl("index", null), AppSections.MENUS);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow dr : trx.getResults()) {
                Transaction trx3 = Factory.newTransaction((confMan.getMenusUrl("section", dr.getValue(R.string.K_GUID))), AppSections.MENUS_SECTION);
                firstLevel.add(trx3);
                ++totalWork;
                trx3.setFinishedRunnable(new Runnable() { public void run() {
                    for (DataRow dr2 : trx.getResults()) {
                        Transaction trx5 = new Transaction();
                        trx5.setFeedType(AppSections.MENUS_ITEM_DETAIL);
                        trx5.setUrl(confMan.getMenusUrl("itemDetail", dr2.getValue(R.string.K_GUID)));
                        firstLevel.add(trx5);
                        ++totalWork;
                    }
                } });
            }
        } });
    }

    private void prepareTopUsers() {
        prepareTopUserFiltered(R.string.ALL);
        prepareTopUserFiltered(R.string.MONTHLY);
        prepareTopUserFiltered(R.string.WEEKLY);
        prepareTopUserFiltered(R.string.DAILY);
    }

    private void prepareTopUserFiltered(int filterId) {

        final String rangeKey = Keys.get(filterId);
        final Transaction trx = Factory.newTransaction((confMan.getTopUsersUrl(rangeKey, 1)), AppSections.TOP_USERS);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            for (DataRow member : trx.getResults()) {
                String url = member.getValue(R.string.K_PROFILE_IMAGE);
                secondLevel.add(Factory.newTransaction(url, Type.Image));
                ++totalWork;
            }
        } });
    }

    private void prepareMusic() {
        final Transaction trx = Factory.newTransaction((confMan.getMusicUrl("0")), AppSections.MUSIC);
        firstLevel.add(trx);
        ++totalWork;
        trx.setFinishedRunnable(new Runnable() { public void run() {
            MusicModel mm = (MusicModel) trx.getDataModel();
            // The header image is queued only when the model is non-null and has a non-empty
            // header. A model of another type makes the cast throw, which onDataReady catches.
            if (mm!= null && !Utils.isEmpty(mm.getHeader())) {
                secondLevel.add(Factory.newTransaction(mm.getHeader(), Type.Image));
                ++totalWork;
            }
            for (DataRow dr : trx.getResults()) {
                String id = dr.getValue(R.string.K_GUID);
                final Transaction detail = Factory.newTransaction(confMan.getMusicDetailUrl(id), AppSections.MUSIC_DETAIL);
                secondLevel.add(detail);
                ++totalWork;
                detail.setFinishedRunnable(new Runnable() { public void run() {
                    String detailUrl = UrlUtils.getListImageUrl(detail.getResults().get(0));
                    thirdLevel.add(Factory.newTransaction(detailUrl, Type.Image));
                    ++totalWork;
                } });
            }
        } });
    }

    /**
     * An image-only first level: the application image at IMG_WIDTH by IMG_HEIGHT (80 by 80) and
     * every theme background. With no feeds, the second and third levels stay empty.
     */
    private void prepareMiscellaneous() {
        String url = confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT);
        firstLevel.add(Factory.newTransaction(url, Type.Image));
        ++totalWork;
        for (String bg : ThemeManager.get().getBackgroundUrls()) {
            firstLevel.add(Factory.newTransaction(bg, Type.Image));
            ++totalWork;
        }
    }

    /**
     * Compares by identity, so it names a level only while activeLevel refers to one of the three
     * list objects; otherwise only the prefix is returned.
     */
    private String buildLevelLogString() {
        StringBuilder sb = new StringBuilder()
                .append("Active Level: ");
        if (activeLevel == firstLevel) {
            sb.append("1st level");
        } else if (activeLevel == secondLevel) {
            sb.append("2nd level");
        } else if (activeLevel == thirdLevel) {
            sb.append("3rd level");
        }
        return sb.toString();
    }

    /**
     * Writes the running count as "Batch work done: workDone of totalWork" to the debug log.
     */
    private void logWork() {
        L.d(TAG, Strings.build("Batch work done: ",
                String.valueOf(workDone),
                " of ",
                String.valueOf(totalWork)));
    }

    /**
     * Maps the request id back to its transaction in activeLevel. A first failure adds the
     * transaction to retries and starts it again. A second failure gives it up: it is counted in
     * workDone and marked complete so the level can finish.
     */
    @Override
    public synchronized void onDataError(final Exception error, final String feedType,
                            final Object requestId) {
        try {
            int resultId = ((Integer) requestId).intValue();
            Transaction t = activeLevel.get(resultId);
            running.remove(t);
            // one retry
            if (!retries.contains(t)) {
                L.w(TAG, "Retrying batch transaction: " + t.getUrl());
                retries.add(t);
                // Re-entering executeTransaction puts the transaction back into running and sends
                // a new request with the same id.
                executeTransaction(t);
            } else {
                L.e(TAG, "Batch transaction failed: " + t.getUrl());
                ++workDone;
                logWork();
                t.setComplete(true);
                L.e(TAG, buildLevelLogString(), error);
                // reduce thrash against UI
                if (workDone % 5 == 0) {
                    handler.post(updateProgress);
                }
            }
        } catch (Exception e) {
            L.e(TAG, buildLevelLogString(), e);
        }
    }

    /**
     * Runs under the same lock as executeTransaction and onDataError.
     */
    @Override
    public synchronized void onDataReady(final Object dataModel, final String feedType, final Object requestId) {
        Transaction t = null;
        try {
            // The transaction is counted first, so it is counted even if a later step throws.
            ++workDone;
            logWork();
            int resultId = ((Integer) requestId).intValue();
            t = activeLevel.get(resultId);
            running.remove(t);
            // Row models add their rows to the transaction's results, which the finished runnables
            // read; other models are stored but add no rows.
            if (dataModel instanceof AbstractDataRowModel) {
                AbstractDataRowModel model = (AbstractDataRowModel) dataModel;
                t.getResults().addAll(model.getData());
                L.v(TAG,"Model count: type=" + feedType
                        + ", count=" + t.getResults().size());
            }
            // Stored so finished runnables such as those of prepareNews and prepareMusic can read
            // the feed's model.
            t.setDataModel(dataModel);
            // The finished runnable queues follow-up transactions and must run before setComplete
            // below. Otherwise beginLevelAndMonitor could see the level as finished and start the
            // next level before those transactions are added.
            Runnable r = t.getFinishedRunnable();
            if (r != null) {
                r.run();
            }
            t.setComplete(true);
            // reduce thrash against UI
            if (workDone % 5 == 0) {
                handler.post(updateProgress);
            }
        } catch (Exception e) {
            L.e(TAG, buildLevelLogString(), e);
            if (t != null) {
                t.setComplete(true);
            }
        }
    }

}
