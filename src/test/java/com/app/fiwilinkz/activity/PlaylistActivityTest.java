/*
 * Checks the playlist screen under Robolectric: each test saves rows through RadioDatabaseHandler
 * first, then builds PlaylistActivity with setup() and works on its ListView by reading the
 * adapter, clicking or long-pressing rows, and checking the started intent and the latest toast.
 * The empty-list test expects no rows carried over from the other tests.
 */
package com.app.fiwilinkz.activity;

import android.content.Intent;
import android.widget.ListView;

import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.RadioDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    private static ListView list(PlaylistActivity activity) {
        return activity.findViewById(R.id.playlist_list);
    }

    /**
     * The cast means adapter items must be plain Strings, here the saved names; any other item
     * type fails with ClassCastException.
     */
    private static String item(PlaylistActivity activity, int position) {
        return (String) list(activity).getAdapter().getItem(position);
    }

    /** A station saved from a card and a stream added in the player, as their screens save them. */
    private static PlaylistActivity withAStationAndAStream() {
        RadioDatabaseHandler db = new RadioDatabaseHandler(RuntimeEnvironment.getApplication());
        // The second of two generated stations keeps its own link, ".../1", but is renamed "My
        // stream", so its row can be told apart from the card station, which shows as "Station 0".
        Radio stream = PlayerActivityTest.stations(2).get(1);
        stream.setStationName("My stream");
        db.addToPlaylist(PlayerActivityTest.stations(1).get(0), RuntimeEnvironment.getApplication());
        db.addStream(stream, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(PlaylistActivity.class).setup().get();
    }

    @Test
    public void listsSavedStationsThenStreams() {
        PlaylistActivity activity = withAStationAndAStream();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Station 0", item(activity, 0));
        assertEquals("My stream", item(activity, 1));
    }

    @Test
    public void aTapPlaysTheOneTapped() {
        PlaylistActivity activity = withAStationAndAStream();
        // Position 1 is the stream row. The intent carries the whole list plus the tapped index,
        // so the player gets playlist.get(1); the -1 default makes a missing extra fail the check.
        list(activity).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("songIndex", -1));
        ArrayList<Radio> playlist = intent.getParcelableArrayListExtra("playlist");
        assertEquals("http://stream.stations.example/1", playlist.get(1).getMedialLink());
    }

    @Test
    public void aLongPressRemovesAStationOrAStream() {
        PlaylistActivity activity = withAStationAndAStream();
        ListView list = list(activity);
        // The listener is called directly with a null view. The stream at position 1 goes first,
        // so the station stays at position 0 for the second call. The toasts differ: "deleted" for
        // a stream, "removed" for a station.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("My stream successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Station 0 successfully removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anUpgradeStartsBothTablesAgain() {
        withAStationAndAStream();
        RadioDatabaseHandler db = new RadioDatabaseHandler(RuntimeEnvironment.getApplication());
        // The upgrade runs from version 1 to 2 on the seeded database. After it, adding one stream
        // must leave one row, not three, so both saved rows are gone and the stream table still
        // takes inserts.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.addStream(PlayerActivityTest.stations(1).get(0), RuntimeEnvironment.getApplication());
        assertEquals(1, list(Robolectric.buildActivity(PlaylistActivity.class).setup().get()).getAdapter().getCount());
    }

    @Test
    public void anEmptyPlaylistShowsAnEmptyList() {
        // With nothing saved, the list must still have an adapter, or getCount would throw a
        // NullPointerException.
        assertEquals(0, list(Robolectric.buildActivity(PlaylistActivity.class).setup().get()).getAdapter().getCount());
    }
}
