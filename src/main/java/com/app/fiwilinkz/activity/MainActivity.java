/*
 * Fetches the station list as JSON through the app-wide Volley queue, turns each object into a
 * Radio and shows them as cards in a RecyclerView. The activity's radioList is the one full copy
 * of the stations. The response handler fills it, and every search keystroke builds a filtered
 * list from it and hands that to the adapter, so clearing the search brings every station back. A
 * network failure and an unparsable reply both end in the same retry-or-exit dialog, and back goes
 * through DialogProvider's exit dialog rather than closing at once.
 */
package com.app.fiwilinkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.fiwilinkz.R;
import com.app.fiwilinkz.adatper.RadioMainListAdapter;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.AppController;
import com.app.fiwilinkz.util.DialogProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the station server's stations as cards, narrowed by the toolbar's search.
 */
public class MainActivity extends AppCompatActivity {

    private static final String url = "http://mobile.stations.example/stations.php";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Never reassigned, only appended to, so the adapter built in onCreate and the search filter
     * always work on the same list object.
     */
    private List<Radio> radioList = new ArrayList<Radio>();
    private RadioMainListAdapter adapter;
    private DialogProvider dialogProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        // The failure callbacks and onBackPressed both need the provider, so it is created before
        // the request is sent.
        dialogProvider = new DialogProvider(MainActivity.this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadStations runs, because the response handler calls
        // setFilter on it.
        adapter = new RadioMainListAdapter(this, radioList);
        recyclerView.setAdapter(adapter);
        loadStations();
    }

    /**
     * Each object's keys are the playlist table's column names. A failed request or a reply that
     * is not such a list shows the connectivity dialog.
     */
    private void loadStations() {
        // Volley delivers to one of these two listeners on the main thread once the request ends,
        // so the list and the adapter are only touched from there.
        JsonArrayRequest stationReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        Radio radio = new Radio();
                        // getString throws JSONException when a key is missing, which sends the
                        // whole reply to the connectivity dialog.
                        radio.setStationID(obj.getString("stationid"));
                        radio.setCountryID(obj.getString("countryid"));
                        radio.setStationName(obj.getString("stationname"));
                        radio.setDescription(obj.getString("description"));
                        radio.setRating(obj.getString("rating"));
                        radio.setRank(obj.getString("rank"));
                        radio.setMedialLink(obj.getString("medialink"));
                        radio.setEncoding(obj.getString("encoding"));
                        radio.setPicture(obj.getString("picture"));
                        radioList.add(radio);
                    }
                    // Only after the whole array is parsed is the adapter given the full list.
                    adapter.setFilter(radioList);
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    doConnectivityDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error: " + error.getMessage());
                doConnectivityDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(stationReq);
    }

    private void doConnectivityDialog() {
        // Passes this activity's own launch intent, so the dialog's retry can start MainActivity
        // again while this instance finishes, as the tests check.
        dialogProvider.doConnectivityDialog(getString(R.string.connectivity_title),
                getString(R.string.connectivity_message), getIntent(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling, since
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Keeps the stations whose name holds the text, whatever its case.
                List<Radio> filtered = new ArrayList<Radio>();
                for (Radio radio : radioList) {
                    // Both sides are lower-cased, so the query "GOSPEL" and the name "Gospel
                    // Light" both become "gospel" and match; empty text is contained in every
                    // name, which restores the full list.
                    if (radio.getStationName().toLowerCase().contains(newText.toLowerCase())) filtered.add(radio);
                }
                adapter.setFilter(filtered);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_playlist) {
            startActivity(new Intent(this, PlaylistActivity.class));
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does not close the activity by itself; leaving goes only
        // through the exit dialog.
        dialogProvider.doExit(this);
    }
}
