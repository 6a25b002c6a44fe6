/*
 * Binds a list of radio stations to cards in a RecyclerView and handles what a user can do with
 * each card. Tapping a card opens PlayerActivity with a copy of the whole list, the tapped index
 * and the card's thumbnail as PNG bytes. The overflow icon records the tapped position in
 * menuItemPos and opens a popup. The popup's listener reads that field back to either save the
 * station to the local playlist database or post a like for it. The like request shows a progress
 * dialog held in pDialog, which both Volley callbacks dismiss through hidePDialog.
 */
package com.app.fiwilinkz.adatper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.app.fiwilinkz.R;
import com.app.fiwilinkz.activity.PlayerActivity;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.AppController;
import com.app.fiwilinkz.util.RadioDatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioMainListAdapter extends RecyclerView.Adapter<RadioMainListAdapter.MyViewHolder> {

    private static final String url = "http://mobile.stations.example/likestation.php";
    private static final String TAG = RadioMainListAdapter.class.getSimpleName();
    /**
     * Progress dialog for the like request in flight; set by likeStation and cleared to null by
     * hidePDialog.
     */
    private ProgressDialog pDialog;
    /**
     * Adapter position of the card whose overflow menu was last opened; written by the overflow
     * click and read by MyMenuItemClickListener to pick the station.
     */
    private int menuItemPos = 0;
    private Context mContext;
    /**
     * Backing list for every position; setFilter replaces it as a whole.
     */
    private List<Radio> radioList;

    /**
     * Caches the card's child views so binding does not repeat the findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public RelativeLayout relLayout;
        public TextView stationName,votes,description;
        public ImageView overflow;
        public NetworkImageView thumbNail;
        /**
         * Shared Volley image loader that the thumbnail's NetworkImageView uses to fetch and cache
         * the picture URL.
         */
        public ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public MyViewHolder(View view) {
            super(view);
            relLayout = view.findViewById(R.id.main_card_relativelayout);
            stationName = view.findViewById(R.id.main_card_stationname);
            votes = view.findViewById(R.id.main_card_rating);
            description = view.findViewById(R.id.main_card_description);
            overflow = view.findViewById(R.id.main_card_overflow);

            // The field initializer has already run by this point; this repeats the lookup in case
            // it returned null the first time.
            if (imageLoader == null) {
                imageLoader = AppController.getInstance().getImageLoader();
            }
            thumbNail = view.findViewById(R.id.main_card_thumbnail);
        }
    }


    public RadioMainListAdapter(Context mContext, List<Radio> radioList) {
        this.mContext = mContext;
        this.radioList = radioList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_main_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Radio radio = radioList.get(position);
        // NetworkImageView fetches the image asynchronously through the loader, so the thumbnail
        // may still be empty when the card is first tapped.
        holder.thumbNail.setImageUrl(radio.getPicture(), holder.imageLoader);
        holder.stationName.setText(radio.getStationName());
        holder.votes.setText("Votes: " + radio.getRating());
        holder.description.setText(radio.getDescription());

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the adapter-wide field because the popup listener has no other way to
                // learn which row opened it.
                menuItemPos = position;
                showPopupMenu(holder.overflow);
            }
        });
        holder.relLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playerIntent = new Intent(mContext, PlayerActivity.class);
                // The list is copied into an ArrayList because putParcelableArrayListExtra only
                // accepts that type.
                ArrayList<Radio> tmpList = new ArrayList<Radio>();
                for(Radio radio: radioList){
                    tmpList.add(radio);
                }
                playerIntent.putParcelableArrayListExtra("playlist",tmpList);
                // May be null if the thumbnail has no bitmap yet; see getBackgroundBitmap.
                playerIntent.putExtra("image", getBackgroundBitmap(holder));
                // Index into the copied playlist, so the player starts at the tapped station and
                // can step to its neighbours.
                playerIntent.putExtra("songIndex",position);
                mContext.startActivity(playerIntent);
            }
        });
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_radio_list, popup.getMenu());
        // A new listener for each popup; it reads menuItemPos rather than holding the row itself.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_playlist:
                    // addToPlaylist checks for an existing row with the same station id and shows
                    // a toast for either outcome, so nothing more is needed here.
                    RadioDatabaseHandler db = new RadioDatabaseHandler(mContext);

                    db.addToPlaylist(radioList.get(menuItemPos),mContext);
                    return true;
                case R.id.action_like:
                    //get device id
                    String deviceid = Settings.Secure.getString(
                            mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The device's ANDROID_ID and this station id together identify the vote that
                    // likeStation sends to the server.
                    String stationid = String.valueOf(radioList.get(menuItemPos).getStationID());

                    likeStation(stationid,deviceid);

                    // falls through: the like action reports the click as unhandled
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever list setFilter last installed, or the constructor's list before that.
        return radioList.size();
    }

    /**
     * Copies the given items into a fresh list, so later changes to radList do not reach the
     * adapter, then redraws every row.
     */
    public void setFilter(List<Radio> radList) {
        radioList = new ArrayList<Radio>();
        radioList.addAll(radList);
        notifyDataSetChanged();
    }

    /**
     * Compresses the thumbnail's current bitmap to PNG; the quality value 100 has no effect
     * because PNG is lossless. If the drawable is missing or is not a BitmapDrawable, the cast or
     * the getBitmap call throws, a toast is shown and null is returned.
     */
    public byte[] getBackgroundBitmap(MyViewHolder holder) {

        byte[] imgByte=null;
        try{
            BitmapDrawable bd=(BitmapDrawable) holder.thumbNail.getDrawable();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            imgByte=stream.toByteArray();
        }catch(Exception e){
            Toast.makeText(mContext,"Error Loading albumart",Toast.LENGTH_SHORT).show();
        }
        return imgByte;

    }

    /**
     * Posts a vote for one station and keeps a progress dialog on screen until Volley calls back.
     * The request joins the app-wide queue, and both callbacks run on the main thread, where each
     * hides the dialog before showing a toast.
     */
    public void likeStation(final String stationid, final String deviceid){
        pDialog = new ProgressDialog(mContext);
        // Showing progress dialog before making http request
        pDialog.setMessage("voting....");
        pDialog.show();

        StringRequest voteReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                hidePDialog();
                try {
                    // Expects a JSON array whose first object carries the text to show, in the
                    // form [{"message": ...}]; an empty array or a missing key ends in the Voting
                    // Error toast.
                    JSONArray jsonArry = new JSONArray(response);
                    JSONObject obj = jsonArry.getJSONObject(0);
                    String message = obj.getString("message");
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    Toast.makeText(mContext,"Voting Error",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    Log.d(TAG, "Error: " + e.getMessage());
                } catch (Exception e){
                    Toast.makeText(mContext,"Voting Error",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(TAG, "Error: " + error.getMessage());
                hidePDialog();
                Toast.makeText(mContext,"Voting Error",Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("deviceid", deviceid);
                params.put("stationid", stationid);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(voteReq);

    }

    /**
     * Setting the field to null makes further calls do nothing once the dialog is gone.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
