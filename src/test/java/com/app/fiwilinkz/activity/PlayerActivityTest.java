/*
 * Robolectric tests of PlayerActivity, with ShadowMediaPlayer providing media that accepts every
 * data source and takes one second to prepare. Each test starts the activity on three generated
 * stations at a chosen index. prepared then moves the main looper on by a second so a preparation
 * can finish, and the test checks the title label, the play button's icon and the latest
 * MediaPlayer. Every created player is collected in order, and player() takes the most recent one.
 * Reflection reaches state that no view shows: the thumbnail's URL, the interstitial's listener
 * and the share intent.
 */
package com.app.fiwilinkz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.RadioDatabaseHandler;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Filled by the create listener in the order players are made; player() reads the last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    /** The device's part: every stream URL is known media that takes a second to prepare. */
    @Before
    public void mediaOfTheDevice() {
        // MediaInfo takes a duration and a preparation delay in milliseconds; the 1000 ms delay is
        // what prepared() idles past.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 1000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static ArrayList<Radio> stations(int count) {
        ArrayList<Radio> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Radio radio = new Radio();
            // Only id, name, stream link and picture are set; the other fields stay null.
            radio.setStationID("" + i);
            radio.setStationName("Station " + i);
            radio.setMedialLink("http://stream.stations.example/" + i);
            radio.setPicture("http://mo.stations.example/media/radiologos/station" + i + ".png");
            list.add(radio);
        }
        return list;
    }

    private void start(int songIndex) {
        // The built but never set up activity only supplies a Context for the Intent.
        Intent intent = new Intent(Robolectric.buildActivity(PlayerActivity.class).get(), PlayerActivity.class)
                .putParcelableArrayListExtra("playlist", stations(3)).putExtra("songIndex", songIndex);
        // setup drives create, start and resume, so the chosen stream is already preparing when it
        // returns.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.songTitle)).getText().toString();
    }

    private int playIcon() {
        // getCreatedFromResId tells which drawable resource the button currently shows.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Always advances a second, so a click that starts a preparation also sees it finish.
        prepared();
    }

    private static void prepared() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playsTheChosenStation() {
        start(1);
        // Until preparation finishes, the label shows the loading text.
        assertEquals("Loading please wait...", label());
        prepared();
        assertEquals("Station 1 - Playing", label());
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause_circle, playIcon());
        // The thumbnail view keeps its URL in a private field, which is read by reflection.
        assertEquals("http://mo.stations.example/media/radiologos/station1.png",
                ReflectionHelpers.getField(activity.findViewById(R.id.player_thumbnail), "mUrl"));
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // While playing, the activity holds one WifiManager lock.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void playPauseTogglesAndWaitsForBuffering() {
        start(0);
        click(R.id.btnPlay);
        // This tap comes before the second of preparation has passed, so it only shows the
        // buffering toast.
        assertEquals("Station 0 still buffering please wait", ShadowToast.getTextOfLatestToast());
        prepared();
        click(R.id.btnPlay);
        assertFalse(player().isPlaying());
        assertEquals("Station 0 Paused", label());
        assertEquals("Station 0 Paused", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_circle, playIcon());
        click(R.id.btnPlay);
        assertTrue(player().isPlaying());
        // Resuming a paused stream shows a label without the dash, unlike the one set after
        // preparation.
        assertEquals("Station 0 Playing", label());
        assertEquals(R.drawable.ic_pause_circle, playIcon());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        start(2);
        // Next from the last index, 2, wraps to 0, and previous from 0 wraps back to 2.
        click(R.id.btnNext);
        assertEquals("Station 0 - Playing", label());
        click(R.id.btnPrevious);
        assertEquals("Station 2 - Playing", label());
        click(R.id.btnPrevious);
        assertEquals("Station 1 - Playing", label());

        // An interstitial shown on next and closed before the stream is ready: it plays once prepared.
        activity.findViewById(R.id.btnNext).performClick();
        // Marks the audio as paused by the ad. ASSERT then makes any start call on the
        // still-preparing player fail the test.
        ReflectionHelpers.setField(activity, "adPausedAudio", true);
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        ((AdListener) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitialAd"), "adListener")).onAdClosed();
        prepared();
        assertEquals("Station 2 - Playing", label());
        assertTrue(player().isPlaying());
    }

    @Test
    public void streamErrorStopsAndTheNextTapPreparesAgain() {
        start(1);
        prepared();
        // MEDIA_ERROR_SERVER_DIED reaches the activity's error listener just as a dropped stream
        // would.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Error: Station 1 stream unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals("Stopped", label());
        assertEquals(R.drawable.ic_play_circle, playIcon());
        // There is no prepared() here, so the loading label is checked right after the tap, before
        // the second passes.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals("Loading please wait...", label());
        prepared();
        assertEquals("Station 1 - Playing", label());
    }

    @Test
    public void theEndOfAStreamReconnects() {
        start(1);
        prepared();
        // After the stream ends, the player goes back to loading and prepares again by itself.
        shadowOf(player()).invokeCompletionListener();
        assertEquals("Loading please wait...", label());
        prepared();
        assertEquals("Station 1 - Playing", label());
    }

    @Test
    public void aPhoneCallPausesAndIdleResumesOnlyWhatItPaused() {
        start(0);
        prepared();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
        // Idle resumes the playback that the call paused.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isPlaying());

        // After the user pauses, a call and its end leave the stream paused: only playback that
        // the call itself paused is resumed.
        click(R.id.btnPlay);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player().isPlaying());
    }

    @Test
    public void shareSendsTheAppLink() throws Exception {
        start(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_player);
        Object provider = MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.action_share_options));
        // The provider keeps the intent in its package's chooser model.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        // share_history.xml is ShareActionProvider's default history file; get returns the model
        // for it, and its intent is the one the activity set.
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, "share_history.xml"));
        assertNotNull(provider);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.message_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is share_body, then a space, then the store page address for the app's package.
        assertEquals(activity.getString(R.string.share_body) + " https://play.google.com/store/apps/details?id=com.app.fiwilinkz",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addStationRefusesBadInputAndSavesAStream() {
        start(0);
        shadowOf(activity).clickMenuItem(R.id.player_action_add_station);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View save = dialog.findViewById(android.R.id.button1);
        ((EditText) dialog.findViewById(R.id.stream_name)).setText("My stream");
        ((EditText) dialog.findViewById(R.id.stream_url)).setText("not a url");
        save.performClick();
        // The description is still empty, so the empty-fields check fires before the URL check.
        assertEquals("Fields cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.stream_description)).setText("Mine");
        save.performClick();
        assertEquals("Invalid Stream URL", ShadowToast.getTextOfLatestToast());
        // An invalid URL keeps the dialog open for correction.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.stream_url)).setText("http://my.stream.example/live");
        save.performClick();
        assertFalse(dialog.isShowing());
        // A new handler reads the same database, which shows the stream was stored.
        List<Radio> streams = new RadioDatabaseHandler(activity).getAllStreams(activity);
        assertEquals(1, streams.size());
        assertEquals("http://my.stream.example/live", streams.get(0).getMedialLink());
    }

    @Test
    public void aboutShowsNameVersionAndText() {
        start(0);
        shadowOf(activity).clickMenuItem(R.id.action_player_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is the app name followed by its version name.
        assertEquals(activity.getString(R.string.app_name) + " 1.0",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.about_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void upClosesThePlayer() {
        start(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedPlayerRestoresItsState() {
        start(1);
        prepared();
        // recreate destroys and rebuilds the activity; a station that was playing prepares again
        // and plays.
        activity = controller.recreate().get();
        prepared();
        assertEquals("Station 1 - Playing", label());

        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        activity = controller.recreate().get();
        // A stopped player comes back stopped, with no preparation.
        assertEquals("Stopped", label());

        // The first click prepares and the second pauses, so the rebuilt player must come back
        // paused with the play icon.
        click(R.id.btnPlay);
        click(R.id.btnPlay);
        activity = controller.recreate().get();
        assertEquals("Station 1 Paused", label());
        assertEquals(R.drawable.ic_play_circle, playIcon());
    }

    @Test
    public void theBackdropIsTheBundledPictureBlurred() throws Exception {
        start(0);
        ImageView backdrop = activity.findViewById(R.id.album_art_blurred);
        // The backdrop appears some time after start, so the loop sleeps and pumps the looper, up
        // to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && backdrop.getDrawable() == null; i++) {
            Thread.sleep(50);
            prepared();
        }
        Drawable drawable = backdrop.getDrawable();
        // A crossfade holds the new image as layer 1 of a TransitionDrawable.
        if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
        Bitmap blurred = ((BitmapDrawable) drawable).getBitmap();
        Bitmap original = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.jamflag);
        assertEquals(original.getWidth(), blurred.getWidth());
        // The disc's edge in the middle row is softened: a pixel just outside it takes some of the disc's colour.
        int y = original.getHeight() / 2, x = original.getWidth() / 4 - 2;
        // x is a quarter of the width minus 2 on the middle row. In R.drawable.jamflag that pixel
        // matches the left edge, so a changed value there shows that colour from nearby was mixed
        // in.
        assertEquals(original.getPixel(0, y), original.getPixel(x, y));
        assertNotEquals(original.getPixel(x, y), blurred.getPixel(x, y));
    }
}
