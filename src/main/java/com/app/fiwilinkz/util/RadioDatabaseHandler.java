/*
 * Stores the user's saved stations and custom streams in a local SQLite database with two tables,
 * playlist and streams, through SQLiteOpenHelper. Saved stations are keyed by their station id and
 * copied field for field from Radio. Custom streams get an autoincrement integer key and are read
 * back as Radio objects with fixed rating, rank and picture values. Each public method opens the
 * writable database, does one operation, closes it and reports the outcome through a toast on the
 * Context passed in, catching exceptions rather than throwing them. addToPlaylist calls
 * isDuplicatePlaylistItem first, which opens and closes the database on its own before the insert
 * reopens it.
 */
package com.app.fiwilinkz.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.app.fiwilinkz.model.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioDatabaseHandler extends SQLiteOpenHelper{
    private static final String TAG = RadioDatabaseHandler.class.getSimpleName();
    private static final String DATABASE_NAME = "fiwilinkz_newyorkradio_fav";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_STREAMS = "streams";
    private static final String STATIONID = "stationid";
    private static final String COUNTRYID = "countryid";
    private static final String STATION_NAME = "stationname";
    private static final String DESCRIPTION = "description";
    private static final String RATING = "rating";
    private static final String RANK = "rank";
    private static final String MEDIA_LINK = "medialink";
    private static final String ENCODING = "encoding";
    private static final String PICTURE = "picture";

    /**
     * Column names for the streams table; description and encoding share their names with playlist
     * columns but belong to the other table.
     */
    private static final String STREAMID = "streamid";
    private static final String TITLE = "title";
    private static final String STREAM_DESCRIPTION = "description";
    private static final String STREAM_MEDIA_LINK = "link";
    private static final String STREAM_ENCODING = "encoding";

    public RadioDatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every playlist column is TEXT, including rating and rank, and the column order here is
        // the index order that getAllStations reads back with SELECT *.
        String CREATE_PLAYLIST_TABLE = "CREATE TABLE "+ TABLE_PLAYLIST + "(" +
                STATIONID + " TEXT PRIMARY KEY , " +
                COUNTRYID + " TEXT , " +
                STATION_NAME + " TEXT , " +
                DESCRIPTION + " TEXT , " +
                RATING + " TEXT , " +
                RANK + " TEXT , " +
                MEDIA_LINK + " TEXT , " +
                ENCODING + " TEXT , " +
                PICTURE + " TEXT " +
                ");";
        db.execSQL(CREATE_PLAYLIST_TABLE);

        // Columns after the key have no declared type, so SQLite keeps each value with the type it
        // was inserted as; this column order also fixes the cursor indexes in getAllStreams.
        String CREATE_STREAM_TABLE = "CREATE TABLE "+ TABLE_STREAMS + "(" +
                STREAMID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                TITLE + ", " +
                STREAM_DESCRIPTION + ", " +
                STREAM_MEDIA_LINK + ", " +
                STREAM_ENCODING + ")";
        db.execSQL(CREATE_STREAM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every saved station and stream before the tables are
        // recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STREAMS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns how many playlist rows share the station id, which is 0 or 1 because the id is the
     * primary key; addToPlaylist treats it as a yes or no. A null id is bound as NULL, and because
     * = never matches NULL in SQL, the count is then 0.
     */
    public long isDuplicatePlaylistItem(String stationID) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement s = db.compileStatement("select count(*) from " + TABLE_PLAYLIST + " where " +
                STATIONID + "=?; ");
        if (stationID == null) {
            s.bindNull(1);
        } else {
            s.bindString(1, stationID);
        }
        long count = s.simpleQueryForLong();
        if (s != null) {
            s.close();
        }
        // Closing here means the caller must reopen the database for its own work.
        if (db != null) {
            db.close();
        }
        return count;
    }

    public void addToPlaylist(Radio radio,Context context){

        try{
            long isDuplicate = isDuplicatePlaylistItem(radio.getStationID());
            // With a duplicate the method only shows a toast and leaves the table untouched.
            if(isDuplicate > 0L){
                Toast.makeText(context,radio.getStationName()+ " already in playlist" ,Toast.LENGTH_LONG).show();
            }else{
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(STATIONID, radio.getStationID());
                values.put(COUNTRYID, radio.getCountryID());
                values.put(STATION_NAME, radio.getStationName());
                values.put(DESCRIPTION, radio.getDescription());
                values.put(RATING, radio.getRating());
                values.put(RANK, radio.getRank());
                values.put(MEDIA_LINK, radio.getMedialLink());
                values.put(ENCODING, radio.getEncoding());
                values.put(PICTURE, radio.getPicture());

                // ContentValues matches columns by name, so the order of the put calls above does
                // not matter.
                db.insert(TABLE_PLAYLIST, null, values);
                db.close();
                Toast.makeText(context,radio.getStationName()+ " added to playlist" ,Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Toast.makeText(context," Error while adding to playlist, try again" ,Toast.LENGTH_LONG).show();
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Appends a custom stream without any duplicate check, so saving the same URL twice gives two
     * rows with different streamid values.
     */
    public void addStream(Radio radio,Context context){

        try{
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(TITLE, radio.getStationName());
                values.put(STREAM_DESCRIPTION, radio.getDescription());
                values.put(STREAM_MEDIA_LINK, radio.getMedialLink());
                // The encoding column always receives mp3, whatever radio.getEncoding() holds.
                values.put(STREAM_ENCODING, "mp3");

                db.insert(TABLE_STREAMS, null, values);
                db.close();
                Toast.makeText(context,radio.getStationName()+ " added to playlist" ,Toast.LENGTH_LONG).show();


        }catch (Exception e){
            Toast.makeText(context," Error while adding to playlist, try again" ,Toast.LENGTH_LONG).show();
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Maps each streams row to a Radio. The integer streamid becomes the station id string, which
     * deleteStream later matches against. Rating is set to stream, rank to 5 and picture to a
     * fixed default logo address, because the table stores none of these. On an exception, an
     * error toast is shown and the rows read so far are returned.
     */
    public List<Radio> getAllStreams(Context context){

        List<Radio> streamList = null;
        try{
            streamList = new ArrayList<>();
            String selectQuery = "SELECT  * FROM " + TABLE_STREAMS;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Radio stream = new Radio();
                    // For example, a row with streamid 3 yields the station id "3".
                    stream.setStationID (Integer.toString(cursor.getInt(0)));
                    stream.setStationName(cursor.getString(1));
                    stream.setDescription(cursor.getString(2));
                    stream.setMedialLink(cursor.getString(3));
                    stream.setEncoding(cursor.getString(4));
                    stream.setRating("stream");
                    stream.setRank("5");
                    stream.setPicture("http://mo.stations.example/media/radiologos/default.png");
                    streamList.add(stream);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            Toast.makeText(context,"Error: getting playlist",Toast.LENGTH_LONG).show();
            Log.d(TAG, e.toString());
        }finally {
            return streamList;
        }
    }

    /**
     * Reads the playlist table back by column indexes 0 to 8 in CREATE order. An empty table gives
     * an empty list, and an error gives whatever was read before it, along with a toast.
     */
    public List<Radio> getAllStations(Context context){

        List<Radio> playList = new ArrayList<>();
        try{
            String selectQuery = "SELECT  * FROM " + TABLE_PLAYLIST;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Radio radio = new Radio();
                    radio.setStationID(cursor.getString(0));
                    radio.setCountryID(cursor.getString(1));
                    radio.setStationName(cursor.getString(2));
                    radio.setDescription(cursor.getString(3));
                    radio.setRating(cursor.getString(4));
                    radio.setRank(cursor.getString(5));
                    radio.setMedialLink(cursor.getString(6));
                    radio.setEncoding(cursor.getString(7));
                    radio.setPicture(cursor.getString(8));
                    playList.add(radio);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            Toast.makeText(context,"Error: getting playlist",Toast.LENGTH_LONG).show();
            Log.d(TAG, e.toString());
        }finally {
            return playList;
        }
    }

    public void deletePlaylistItem(Radio radio,Context context) {

        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches on the primary key, so at most one row is removed.
            db.delete(TABLE_PLAYLIST, STATIONID + " = ? ", new String[] { radio.getStationID() });
            db.close();

            Toast.makeText(context,radio.getStationName()+ " successfully removed" ,Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(context,"Error: delete unsuccessful, try again" ,Toast.LENGTH_LONG).show();
            Log.d(TAG, e.toString());
        }
    }

    public void deleteStream(Radio radio,Context context) {

        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // The station id here is the string built from streamid in getAllStreams, so only
            // Radio objects read through that method address the right row.
            db.delete(TABLE_STREAMS, STREAMID + " = ? ", new String[] { String.valueOf(radio.getStationID()) });
            db.close();

            Toast.makeText(context,radio.getStationName()+ " successfully deleted" ,Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(context,"Error: delete unsuccessful, try again" ,Toast.LENGTH_LONG).show();
        }
    }
}
