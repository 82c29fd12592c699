/*
 * Drives MainActivity end to end on Robolectric. Each scenario resets the RadioChannelManager
 * singleton, starts an activity, and reads row names and like-button text from the views. From
 * these it checks playback, the channel_list and favorites kept in the "config" preferences, the
 * favorites screen and the update from the radio pages. Network scenarios run RadioPageServer on a
 * free port and send the JVM's HTTP traffic to it through the proxy properties; tearDown clears
 * those and Glide. Posted main-thread work runs only when a step idles the looper, and await polls
 * for answers handled on Volley's threads.
 */
package com.dorlavan.mandarin_radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import radiopages.RadioPageServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {
    private static final List<String> DEFAULT_STATIONS = Arrays.asList("中国之声", "经济之声", "音乐之声", "Easy FM");
    /**
     * One stored station, in the JSON shape the manager reads from the channel_list preference: an
     * array of objects keyed by station name.
     */
    private static final String STORED_LIST = "[{\"Stored FM\":{\"url\":\"u\",\"image_url\":\"i\",\"category\":\"c\",\"favorite\":false}}]";
    private HttpServer mServer;

    /** The manager outlives a test, as a process would not: each start and test begins without it. */
    static void resetManager() throws Exception {
        // mInstance is the static field behind getInstance; nulling it forces the next call to
        // build a new manager, as a fresh process would.
        Field instance = RadioChannelManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetManager();
    }

    @After
    public void tearDown() {
        if (mServer != null)
            mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Glide.tearDown();
    }

    private static MainActivity start() throws Exception {
        resetManager();
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the posted fragment commit so the list exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    static List<String> rows(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        // Only children that are laid out count, so a row scrolled off screen would be missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_station)).getText().toString());
        return names;
    }

    private static TextView likeButton(MainActivity activity, int row) {
        return list(activity).getChildAt(row).findViewById(R.id.like_button);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, idling the looper each round so
        // answers posted back to the main thread are handled. On timeout it returns quietly and
        // the assertion that follows fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static long volleyThreads() {
        // Counts live threads by class-name prefix; a second update must not raise this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static void storeChannelList(String json) {
        // commit() writes synchronously, so a manager created right after reads the stored list.
        preferences().edit().putString("channel_list", json).commit();
    }

    /** Serves the given station data and points the JVM's HTTP proxy at it; returns the names. */
    private List<String> serve(Path data) throws Exception {
        mServer = RadioPageServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
            names.add(line.split(",", 3)[2]);
        return names;
    }

    @Test
    public void showsDefaultStations() throws Exception {
        assertEquals(DEFAULT_STATIONS, rows(start()));
    }

    @Test
    public void showsStoredListInsteadOfDefault() throws Exception {
        storeChannelList(STORED_LIST);
        assertEquals(Collections.singletonList("Stored FM"), rows(start()));
    }

    @Test
    public void tapPlaysStationAndNextTapReplacesIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the activity creates, in order, so each tap's player can be
        // checked by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers both stream URLs with a 1000 ms duration and no preparation delay, so the
        // shadow player can prepare them and start at once.
        for (String id : new String[] {"386", "387"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://lhttp.qingting.fm/live/" + id + "/64k.mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the controller so that destroy() can drive onDestroy at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        list(controller.get()).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        list(controller.get()).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        // The first player was released by the second tap, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        assertEquals(DataSource.toDataSource("http://lhttp.qingting.fm/live/387/64k.mp3"), shadowOf(players.get(1)).getDataSource());

        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void likeIsKeptAfterRestartAndShownInFavorites() throws Exception {
        MainActivity activity = start();
        // Row 0 is liked, row 1 is liked, then row 0 is unliked, so only the second station ends
        // as a favorite.
        likeButton(activity, 0).performClick();
        likeButton(activity, 1).performClick();
        likeButton(activity, 0).performClick();

        // A fresh manager forces the like states to come back from storage rather than from
        // memory.
        activity = start();
        assertEquals("Like", likeButton(activity, 0).getText().toString());
        assertEquals("Liked", likeButton(activity, 1).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("经济之声"), rows(activity));
        // The favorites grid uses the three-argument adapter, whose rows carry no like button.
        assertNull(list(activity).getChildAt(0).findViewById(R.id.like_button));

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(DEFAULT_STATIONS, rows(activity));
    }

    @Test
    public void restoreDefaultListShowsItAtNextStart() throws Exception {
        storeChannelList(STORED_LIST);
        shadowOf(start()).clickMenuItem(R.id.action_restore);
        assertEquals(DEFAULT_STATIONS, rows(start()));
    }

    @Test
    public void updateShowsAndSavesStationsOfThreePages() throws Exception {
        List<String> names = serve(Paths.get("stubs/stations.txt"));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        shadowOf(getMainLooper()).idle();
        // Straight after an update the list is empty until the pages answer.
        assertEquals(0, list(activity).getChildCount());

        await(() -> rows(activity).size() == names.size());
        assertEquals(names, rows(activity));

        // A second update must reuse Volley's threads rather than start a new request queue.
        long threads = volleyThreads();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        shadowOf(getMainLooper()).idle();
        await(() -> rows(activity).size() == names.size());
        assertEquals(names, rows(activity));
        assertEquals(threads, volleyThreads());

        // After a restart the saved list still shows, and the tenth station carries a stream URL
        // of the live/<id>/64k.mp3 form.
        assertEquals(names, rows(start()));
        assertEquals("http://lhttp.qingting.fm/live/20509/64k.mp3",
                ((RadioChannelItem) RadioChannelManager.getInstance().getChannelList().get(9)).mUrl);
    }

    @Test
    public void updateSavesEarlierPagesWhenLastPageFails() throws Exception {
        File data = File.createTempFile("stations", ".txt");
        data.deleteOnExit();
        // At four stations a page, page 1 holds One to Four, page 2 holds Five and page 3 answers
        // 404. All five must still be saved and shown.
        Files.write(data.toPath(), Arrays.asList("1,a.png,One", "2,b.png,Two", "3,c.png,Three", "4,d.png,Four", "5,e.png,Five"));
        List<String> names = serve(data.toPath());
        shadowOf(start()).clickMenuItem(R.id.action_update);

        // Waits until the manager has written channel_list, which marks the end of the update.
        await(() -> preferences().contains("channel_list"));
        assertEquals(names, rows(start()));
    }
}
