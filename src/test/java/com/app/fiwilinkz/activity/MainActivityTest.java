/*
 * Robolectric tests of MainActivity against a local station server built from the stub files. They
 * cover the card list, search, the connectivity and exit dialogs, the menus and the card overflow
 * actions. Each test gets its own server in @Before and stops it in @After. Static helpers drive
 * the asynchronous parts: launch and waitFor pump the main looper while Volley works on its own
 * threads, cards lays the list out so its child views exist, and press and menu click through
 * dialogs and popups.
 */
package com.app.fiwilinkz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stationserver.StationServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StationServer server;

    /** The stand-in is up, and the device has its ANDROID_ID. */
    @Before
    public void startTheStandIn() throws Exception {
        server = new StationServer(new File("stubs/server"));
        server.proxyThisJvm();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    /** Runs the main looper, where Volley answers, until the condition holds or ten seconds pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, the ten seconds of the comment above. The sleep gives
        // Volley's network threads time, and idleFor then runs whatever they posted to the main
        // looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checking once more turns a timeout into a test failure instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    public static MainActivity launch() throws InterruptedException {
        // Remembering the latest dialog lets the wait end on a newer one, which is how a failed
        // load shows itself.
        final Dialog before = ShadowDialog.getLatestDialog();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ends when cards appear or a new dialog shows, so a launch with the server stopped
        // returns instead of timing out.
        waitFor(() -> cards(activity).getAdapter().getItemCount() > 0 || ShadowDialog.getLatestDialog() != before);
        return activity;
    }

    public static RecyclerView cards(MainActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out at 480 by 800 makes the list create its child views; getChildAt
        // only sees those laid out.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    /** Presses a button of the dialog on top. */
    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // idle runs the click's effects, such as finishing or starting an activity, before the
        // test checks them.
        shadowOf(getMainLooper()).idle();
    }

    public static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Picks an item of the card's overflow menu. */
    private static void menu(MainActivity activity, int card, int item) {
        cards(activity).getChildAt(card).findViewById(R.id.main_card_overflow).performClick();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a group wrapping it, so both
        // shapes are handled.
        ListView list = content instanceof ListView ? (ListView) content : (ListView) content.getChildAt(0);
        // item is a position in the card's overflow menu: the tests use 0 to add to the playlist
        // and 1 to like.
        list.performItemClick(null, item, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsTheStationsAsCards() throws Exception {
        MainActivity activity = launch();
        RecyclerView cards = cards(activity);
        // The stub server lists three stations; child 1 is the second of them.
        assertEquals(3, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(1);
        assertEquals("Island Talk Radio", text(card, R.id.main_card_stationname));
        assertEquals("Votes: 7", text(card, R.id.main_card_rating));
        assertEquals("News, sport and talk from the island", text(card, R.id.main_card_description));
        // The thumbnail loads after the texts, so it is waited for separately.
        waitFor(() -> ((android.widget.ImageView) cards(activity).getChildAt(1).findViewById(R.id.main_card_thumbnail)).getDrawable() != null);
    }

    @Test
    public void aListThatCannotLoadOffersRetryAndExit() throws Exception {
        // With the server down the request fails, and launch returns on the connectivity dialog.
        server.stop();
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connectivity_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1, the positive button, starts MainActivity again and finishes this one.
        press(android.R.id.button1);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = launch();
        // The second launch fails too; button2 finishes without starting anything.
        press(android.R.id.button2);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchNarrowsTheCardsByName() throws Exception {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // Passing false for submit still fires onQueryTextChange, which does the filtering; the
        // upper-case query shows that case is ignored.
        search.setQuery("GOSPEL", false);
        assertEquals(1, cards(activity).getAdapter().getItemCount());
        assertEquals("Gospel Light", text(cards(activity).getChildAt(0), R.id.main_card_stationname));
        // The empty query matches every name, so all three cards return.
        search.setQuery("", false);
        assertEquals(3, cards(activity).getAdapter().getItemCount());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button2 declines, so the activity stays; the second back is confirmed with button1.
        press(android.R.id.button2);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(android.R.id.button1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuOpensThePlaylist() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_playlist);
        assertEquals(PlaylistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardTapOpensThePlayerOnTheWholeList() throws Exception {
        MainActivity activity = launch();
        cards(activity).getChildAt(2).findViewById(R.id.main_card_relativelayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<Radio> playlist = intent.getParcelableArrayListExtra("playlist");
        assertEquals(3, playlist.size());
        // The tapped card's position becomes songIndex, and the player receives all three
        // stations.
        assertEquals(2, intent.getIntExtra("songIndex", -1));
        assertEquals("Gospel Light", playlist.get(2).getStationName());
    }

    @Test
    public void addToPlaylistSavesOnce() throws Exception {
        MainActivity activity = launch();
        menu(activity, 0, 0);
        assertEquals("Kingston Beat FM added to playlist", ShadowToast.getTextOfLatestToast());
        // Adding the same station a second time is reported and not saved again.
        menu(activity, 0, 0);
        assertEquals("Kingston Beat FM already in playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeShowsTheServersAnswerAndRaisesTheVotes() throws Exception {
        MainActivity activity = launch();
        // The first like on card 1 is accepted and the second is refused by the server; a fresh
        // launch then shows the count raised from 7 to 8.
        menu(activity, 1, 1);
        waitFor(() -> "Thank you, your vote for Island Talk Radio was counted".equals(ShadowToast.getTextOfLatestToast()));
        menu(activity, 1, 1);
        waitFor(() -> "You have already voted for Island Talk Radio".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Votes: 8", text(cards(launch()).getChildAt(1), R.id.main_card_rating));

        // With the server stopped, the like request fails and the error toast shows.
        server.stop();
        menu(activity, 1, 1);
        waitFor(() -> "Voting Error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
