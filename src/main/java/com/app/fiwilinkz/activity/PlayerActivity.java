/*
 * Plays a list of internet radio streams given by Intent, one station at a time, through a single
 * MediaPlayer that is prepared asynchronously. playSong resets the player and starts preparation.
 * onPrepared then starts audio and updates the label, artwork and play button, while onError marks
 * the stream stopped so the next play tap reloads it. The play, next and previous buttons move
 * currentStationIndex around the list with wrap-around, and a phone-state listener pauses and
 * resumes audio around calls. Banner and interstitial ads run alongside, and the list, index and
 * playback flags are saved across recreation and read back in onCreate. The player, call listener,
 * banner and Wi-Fi lock are all released in onDestroy.
 */
package com.app.fiwilinkz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;
import com.app.fiwilinkz.util.AppController;
import com.app.fiwilinkz.util.DialogProvider;
import com.app.fiwilinkz.util.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself as the completion, error and prepared listener on each MediaPlayer made by
 * initPlayer, so those three callbacks drive playback state.
 */
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private Toolbar toolbar;
    private TextView stationTitleLabel;
    private ImageButton btnPlay;
    private ImageButton btnNext;
    private ImageButton btnPrevious;

    /**
     * One player is reused for every station: playSong resets it rather than making a new one, and
     * only onDestroy releases it.
     */
    private MediaPlayer mp;

    /**
     * Stations to cycle through, taken from the Intent extra "playlist" on a fresh start or from
     * the saved bundle after recreation.
     */
    private ArrayList<Radio> radioList;
    /**
     * Volley image loader from the AppController singleton. It is fetched again wherever it is
     * found null before a thumbnail load.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private NetworkImageView thumbNail;
    private DialogProvider dialogProvider;

    /**
     * Position in radioList of the station being played. The buttons change it only after calling
     * playSong, and onPrepared, onError and the toasts read it to name the station.
     */
    private int currentStationIndex = 0;
    private boolean isRepeat = false;
    /**
     * True from prepareAsync in playSong until onPrepared or onError runs. While it is set, the
     * play button only shows a wait toast and onAdClosed leaves starting to onPrepared.
     */
    private boolean buffering = false;
    /**
     * Set only when a call pauses audio, so the idle state resumes that audio and not audio the
     * user paused.
     */
    private boolean isPausedInCall = false;
    /**
     * Set by onError. It tells the play button to reload the stream with playSong, because a
     * player in the error state cannot simply be started again.
     */
    private boolean stopComplete = false;
    /**
     * True after the play button pauses audio. It is restored after recreation so the paused
     * station is shown instead of Stopped.
     */
    private boolean userPausedRadio = false;
    private boolean adPausedAudio = false;
    /**
     * True when state came from a saved bundle. The new player then holds no data source, so the
     * first resume tap must call playSong instead of start.
     */
    private boolean fromSaveInstance = false;

    /**
     * Log tag, taken from the runtime simple class name.
     */
    private String TAG = getClass().getSimpleName();
    private String stationTitleStatus;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Bundle keys written in onSaveInstanceState; onCreate restores state only when all six are
     * present.
     */
    private static final String RADIO_LIST = "radio_list";
    private static final String STOP_COMPLETE = "stop_complete";
    private static final String MUSIC_PLAYING = "music_playing";

    private static final String CURRENT_IDX = "current_idx";
    private static final String AD_PAUSED_AUDIO = "ad_paused_audio";
    private static final String USER_PAUSED_AUDIO = "user_paused_audio";


    private ImageView mBlurredArt;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager mgr;
    /**
     * Created by getWifiLock, acquired by playSong on each load, and released only in onDestroy.
     */
    private WifiManager.WifiLock mWifiLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Views are looked up first because playSong and the restore path below write to the
        // label, play button and thumbnail.
        initViews();
        getWifiLock();
        // Creates the player before either branch below calls playSong, which would otherwise have
        // to create it itself.
        initPlayer();
        dialogProvider = new DialogProvider(PlayerActivity.this);
        // Restores only when every key written by onSaveInstanceState is present. A partial bundle
        // falls through to the Intent path as if the activity were freshly started.
        if (savedInstanceState != null && savedInstanceState.containsKey(MUSIC_PLAYING) && savedInstanceState.containsKey(RADIO_LIST) && savedInstanceState.containsKey(CURRENT_IDX) &&
                savedInstanceState.containsKey(AD_PAUSED_AUDIO) && savedInstanceState.containsKey(USER_PAUSED_AUDIO) && savedInstanceState.containsKey(STOP_COMPLETE)) {
            boolean musicPlaying = savedInstanceState.getBoolean(MUSIC_PLAYING);
            fromSaveInstance = true;
            stopComplete = savedInstanceState.getBoolean(STOP_COMPLETE);
            // No ad shows over a recreated player to clear this flag, so it starts cleared.
            adPausedAudio = false;
            userPausedRadio = savedInstanceState.getBoolean(USER_PAUSED_AUDIO);
            radioList = savedInstanceState.getParcelableArrayList(RADIO_LIST);
            currentStationIndex = savedInstanceState.getInt(CURRENT_IDX);
            stationTitleStatus = radioList.get(currentStationIndex).getStationName();
            // The recreated player has no stream loaded, so audio that was playing is loaded again
            // from the start with playSong.
            if (musicPlaying) playSong(currentStationIndex);
            else if (userPausedRadio) {
                btnPlay.setImageResource(R.drawable.ic_play_circle);
                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();
                thumbNail.setImageUrl(radioList.get(currentStationIndex).getPicture(), imageLoader);
                updateLabelStatus(stationTitleStatus + " Paused");
            } else updateLabelStatus("Stopped");
        } else {
            fromSaveInstance = false;
            radioList = getIntent().getParcelableArrayListExtra("playlist");
            int idx = getIntent().getIntExtra("songIndex", 0);
            // Keeps index 0 when the requested index is past the end. For example, with 3 stations
            // a songIndex of 5 fails 5 <= 2, so station 0 plays.
            if (idx <= radioList.size() - 1) currentStationIndex = idx;
            stationTitleStatus = radioList.get(currentStationIndex).getStationName();
            playSong(currentStationIndex);
        }
        loadBannerAd();
        // The interstitial is loaded now through requestNewInterstitial and again after each
        // close, so isLoaded can be true for the next pause or next tap.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.player_interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                // Set only by the next button. Closing the ad resumes audio that was held for it
                // and clears the flag; a stream still preparing is started by onPrepared instead.
                if (adPausedAudio) {
                    if (mp != null && !mp.isPlaying() && !buffering) mp.start();
                    adPausedAudio = false;
                    btnPlay.setImageResource(R.drawable.ic_pause_circle);
                }
            }
        });

        requestNewInterstitial();

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in priority order: a loading stream only reports its state, an
                // errored stream is reloaded, playing audio is paused, and otherwise paused audio
                // resumes.
                if (buffering) {
                    stationTitleStatus = radioList.get(currentStationIndex).getStationName();
                    doTost(stationTitleStatus + " still buffering please wait");
                } else if (stopComplete) {
                    playSong(currentStationIndex);
                    stopComplete = false;
                } else if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        btnPlay.setImageResource(R.drawable.ic_play_circle);
                        userPausedRadio = true;
                        doTost(stationTitleStatus + " Paused");
                        updateLabelStatus(stationTitleStatus + " Paused");
                        // The interstitial is shown over a user pause without setting
                        // adPausedAudio, so closing it does not resume audio.
                        if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
                    }
                } else {
                    if (mp != null) {
                        // After recreation the player is freshly made, so resuming loads the
                        // station with playSong. Clearing the flag makes later taps use start.
                        if (fromSaveInstance) {
                            playSong(currentStationIndex);
                            fromSaveInstance = false;
                        } else {
                            mp.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle);
                            userPausedRadio = false;
                            doTost(stationTitleStatus + " Playing");
                            updateLabelStatus(stationTitleStatus + " Playing");
                        }
                    }
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps to the first station after the last one. The index is updated after
                // playSong, which is still in time because onPrepared runs later on the main
                // thread and reads the new index.
                if (currentStationIndex < radioList.size() - 1) {
                    playSong(currentStationIndex + 1);
                    currentStationIndex = currentStationIndex + 1;
                } else {
                    playSong(0);
                    currentStationIndex = 0;
                }
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The flag is set after show. It tells onPrepared to pause the new stream
                    // while the ad covers it, and tells onAdClosed to resume it.
                    adPausedAudio = true;
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps to the last station from the first one, mirroring the next button but
                // without an ad.
                if (currentStationIndex > 0) {
                    playSong(currentStationIndex - 1);
                    currentStationIndex = currentStationIndex - 1;
                } else {
                    playSong(radioList.size() - 1);
                    currentStationIndex = radioList.size() - 1;
                }
            }
        });

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both pause playing audio and mark it as paused by the call;
                // idle resumes audio only if that mark is set.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mp.isPlaying()) {
                        isPausedInCall = true;
                        mp.pause();
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if ((isPausedInCall) && (mp != null)) {
                        if (!mp.isPlaying()) {
                            mp.start();
                            isPausedInCall = false;
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if ((mp != null)) {
                        if (mp.isPlaying()) {
                            isPausedInCall = true;
                            mp.pause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registered here and unregistered with LISTEN_NONE in onDestroy.
        if (mgr != null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Loads radioList[songIndex] into the player and starts asynchronous preparation, whose result
     * arrives in onPrepared or onError. Callers set currentStationIndex themselves, so songIndex
     * must be a valid list index.
     */
    public void playSong(int songIndex) {
        try {
            Uri myUri = Uri.parse(radioList.get(songIndex).getMedialLink());
            if (mp == null) {
                initPlayer();
            } else {
                // reset returns the player to the idle state, which setDataSource requires; stop
                // is called first only while audio is playing.
                if (mp.isPlaying()) mp.stop();
                mp.reset();
            }
            mp.setDataSource(PlayerActivity.this, myUri);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Marked as buffering before prepareAsync so play taps are held off until a callback
            // clears the flag.
            buffering = true;
            updateLabelStatus("Loading please wait...");
            Log.d(TAG, "LoadClip Done");
            mp.prepareAsync();
            // The lock is taken once and held across station changes; the isHeld check avoids
            // acquiring it again on each load.
            if (mWifiLock != null) {
                if (!mWifiLock.isHeld()) mWifiLock.acquire();
            } else {
                getWifiLock();
                if (!mWifiLock.isHeld()) mWifiLock.acquire();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            doTost("Playback Error");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            doTost("Playback Error");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            doTost("Playback Error");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs a readable name for what, then shows the station as stopped and sets stopComplete
        // so the next play tap reloads it. For example, what = MEDIA_ERROR_SERVER_DIED with extra
        // 0 logs "Media Player Error: Server Died (100) 0".
        StringBuilder sb = new StringBuilder();
        sb.append("Media Player Error: ");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                sb.append("Not Valid for Progressive Playback");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sb.append("Server Died");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sb.append("Station Server Down");
                break;
            default:
                sb.append(" Non standard (");
                sb.append(what);
                sb.append(")");
        }
        sb.append(" (" + what + ") ");
        sb.append(extra);
        Log.e(TAG, sb.toString());
        stationTitleStatus = radioList.get(currentStationIndex).getStationName();
        doTost("Error: " + stationTitleStatus + " stream unavailable");
        updateLabelStatus("Stopped");
        if (mp.isPlaying()) mp.stop();
        btnPlay.setImageResource(R.drawable.ic_play_circle);
        stopComplete = true;
        // Clearing buffering lets the play button reach the stopComplete branch instead of the
        // wait toast.
        buffering = false;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the player menu and attaches a plain-text share intent whose body is the
        // share_body string followed by the store page link for this package name.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share_options);
        ShareActionProvider shareAction = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The leading space separates the link from the share_body text it is appended to.
        String link = " https://play.google.com/store/apps/details?id=";
        String shareBody = getString(R.string.share_body) + Uri.parse(link + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareAction.setShareIntent(shareIntent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the player and returns true at once. The two dialog items open their dialog
        // and still pass the item on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.player_action_add_station:
                // Created again if missing, as in onResume.
                if (dialogProvider == null) dialogProvider = new DialogProvider(PlayerActivity.this);
                dialogProvider.doStreamDialog();
                break;
            case R.id.action_player_settings:
                if (dialogProvider == null) dialogProvider = new DialogProvider(PlayerActivity.this);
                dialogProvider.aboutDialog();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void doTost(String message) {
        Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Blurs the bitmap off the main thread and sets it as the backdrop when done.
     */
    public void doAlbumArtStuff(Bitmap loadedImage) {
        new SetBlurredAlbumArt().execute(loadedImage);
    }

    /**
     * Runs the blur in doInBackground and swaps the backdrop in onPostExecute on the main thread.
     */
    private class SetBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable drawable = null;
            try {
                // Any failure leaves drawable null, which onPostExecute ignores, so the current
                // backdrop stays.
                drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], PlayerActivity.this, 6);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // When a backdrop already exists, it cross-fades from the old image to the new one
                // over 200 ms; the first image is set directly.
                if (mBlurredArt.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{mBlurredArt.getDrawable(), result});
                    mBlurredArt.setImageDrawable(td);
                    td.startTransition(200);
                } else mBlurredArt.setImageDrawable(result);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    public void updateLabelStatus(String message) {
        // Marquee scrolling needs single-line text and the selected state; a repeat limit of -1
        // keeps the text scrolling without end.
        stationTitleLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        stationTitleLabel.setSingleLine(true);
        stationTitleLabel.setMarqueeRepeatLimit(-1);
        stationTitleLabel.setSelected(true);
        stationTitleLabel.setText(message);
    }

    public void loadBannerAd() {
        // Initializes the Mobile Ads SDK before the banner in ad_view_player requests its ad.
        MobileAds.initialize(PlayerActivity.this, getString(R.string.player_banner_ad_unit_id));
        mAdView = findViewById(R.id.ad_view_player);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time; it is called at startup and from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "Stream is prepared");
        try {
            if (!mp.isPlaying()) mp.start();
            buffering = false;
            stationTitleStatus = radioList.get(currentStationIndex).getStationName();
            updateLabelStatus(stationTitleStatus + " - " + "Playing");
            btnPlay.setImageResource(R.drawable.ic_pause_circle);
            userPausedRadio = false;
            if (imageLoader == null) imageLoader = AppController.getInstance().getImageLoader();
            thumbNail.setImageUrl(radioList.get(currentStationIndex).getPicture(), imageLoader);
            if (adPausedAudio) {
                mp.pause();
                btnPlay.setImageResource(R.drawable.ic_play_circle);
            }
        } catch (Exception e) {
            doTost("Error streaming media");
            updateLabelStatus("Stopped");
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restarts the current station when its stream ends; every branch reloads
        // currentStationIndex through playSong.
        if (isRepeat) {
            // repeat same song
            playSong(currentStationIndex);
        } else if (currentStationIndex < (radioList.size() - 1)) {
            playSong(currentStationIndex);
        } else {
            playSong(currentStationIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogProvider == null) dialogProvider = new DialogProvider(PlayerActivity.this);
        // Resumes the banner ad with the activity; onPause pauses it again.
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) mAdView.pause();
    }

    @Override
    public void onDestroy() {
        // Stops, resets and releases the player, stops listening for calls, destroys the banner
        // and releases the Wi-Fi lock, undoing what onCreate and playSong set up.
        super.onDestroy();
        if (mp != null) {
            if (mp.isPlaying()) mp.stop();
            mp.reset();
            mp.release();
        }
        if (mgr != null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mAdView != null) mAdView.destroy();
        if (mWifiLock != null) if (mWifiLock.isHeld()) mWifiLock.release();
    }

    public void initViews() {
        // Looks up every view and shows the home-as-up arrow with a blank title. The bundled
        // jamflag drawable is decoded and blurred as the first backdrop.
        try {
            toolbar = findViewById(R.id.toolbar_player);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(" ");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            btnPlay = findViewById(R.id.btnPlay);
            btnNext = findViewById(R.id.btnNext);
            btnPrevious = findViewById(R.id.btnPrevious);
            stationTitleLabel = findViewById(R.id.songTitle);
            mBlurredArt = findViewById(R.id.album_art_blurred);
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            thumbNail = findViewById(R.id.player_thumbnail);
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.jamflag);
            doAlbumArtStuff(bmp);
        } catch (Exception e) {
            // A lookup failure is logged and shown as a toast rather than thrown, so onCreate
            // continues.
            Log.d(TAG, e.toString());
            doTost("Error Loading Player ");
        }
    }

    public void initPlayer() {
        // Makes a new player with a partial wake lock so the CPU keeps streaming while the screen
        // is off, and registers this activity for completion, prepared and error callbacks.
        try {
            mp = new MediaPlayer();
            mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mp.setOnCompletionListener(this);
            mp.setOnPreparedListener(this);
            mp.setOnErrorListener(this);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            doTost("Error Loading Player ");
        }
    }

    private void getWifiLock() {
        // Creates but does not acquire a full-mode Wi-Fi lock; playSong acquires it. On failure,
        // mWifiLock keeps its previous value.
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "FIWILINKZ_Jamaica WifiLock");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            doTost("Wifi Error ");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the six keys that onCreate checks for. If mp.isPlaying throws, nothing is
        // written, so onCreate takes the Intent path.
        try {
            outState.putBoolean(MUSIC_PLAYING, mp.isPlaying());
            outState.putParcelableArrayList(RADIO_LIST, radioList);
            outState.putInt(CURRENT_IDX, currentStationIndex);
            outState.putBoolean(AD_PAUSED_AUDIO, adPausedAudio);
            outState.putBoolean(USER_PAUSED_AUDIO, userPausedRadio);
            outState.putBoolean(STOP_COMPLETE, stopComplete);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
