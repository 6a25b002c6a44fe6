/*
 * Lists the saved stations followed by the user's own streams, both read from
 * RadioDatabaseHandler, as plain names in a ListView. The playlist field and the adapter's names
 * are built together in one order, so a list position indexes straight into playlist. A tap passes
 * the whole playlist and the position to PlayerActivity, and a long press deletes the entry from
 * its table, then rebuilds the list.
 */
package com.app.fiwilinkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.RadioDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved stations, then the user's own streams. A tap plays one, a long press removes it.
 */
public class PlaylistActivity extends AppCompatActivity {

    /**
     * Replaced on each load; the listeners read the field when they fire, so they always see the
     * current list. It is an ArrayList because putParcelableArrayListExtra takes one.
     */
    private ArrayList<Radio> playlist = new ArrayList<Radio>();
    private ListView listView;
    private RadioDatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        db = new RadioDatabaseHandler(this);
        listView = findViewById(R.id.playlist_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent playerIntent = new Intent(PlaylistActivity.this, PlayerActivity.class);
                // The player gets every entry, not only the tapped one, so it can step to next and
                // previous.
                playerIntent.putParcelableArrayListExtra("playlist", playlist);
                playerIntent.putExtra("songIndex", position);
                startActivity(playerIntent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Radio radio = playlist.get(position);
                // getAllStreams gives each stream the rating "stream".
                if ("stream".equals(radio.getRating())) db.deleteStream(radio, PlaylistActivity.this);
                else db.deletePlaylistItem(radio, PlaylistActivity.this);
                loadPlaylist();
                // Returning true consumes the long press, so the tap listener does not also open
                // the player.
                return true;
            }
        });
    }

    /**
     * Loaded on every resume, so a stream added in the player shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPlaylist();
    }

    private void loadPlaylist() {
        // Stations come first and streams after them, and positions in the ListView rely on that
        // fixed order.
        playlist = new ArrayList<Radio>(db.getAllStations(this));
        playlist.addAll(db.getAllStreams(this));
        List<String> names = new ArrayList<String>();
        for (Radio radio : playlist) names.add(radio.getStationName());
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
