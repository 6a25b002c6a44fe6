/*
 * Builds the app's alert dialogs from a single Context supplied at construction: an about box, a
 * connectivity retry prompt, an exit confirmation and a form for adding a custom stream. Each
 * method builds and shows its dialog inside a try block. Any exception becomes a short toast
 * through doTost plus a debug log. The stream form validates its three fields and hands a new
 * Radio to RadioDatabaseHandler.addStream, which stores it in the streams table.
 */
package com.app.fiwilinkz.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.app.fiwilinkz.R;
import com.app.fiwilinkz.model.Radio;

public class DialogProvider {
    private static final String TAG = DialogProvider.class.getSimpleName();
    private Context context;

    public DialogProvider(Context context){
        this.context = context;
    }

    /**
     * The title is the app name plus the installed version name; if the package lookup fails,
     * versionName stays empty and the title ends with a trailing space.
     */
    public void aboutDialog(){
        try{
            String versionName = "";
            String about = context.getString(R.string.about_app);
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            // A null listener makes OK just close the dialog.
            alertDialog.setPositiveButton("OK", null);
            alertDialog.setMessage(about);
            alertDialog.setTitle(context.getString(R.string.app_name)+" "+versionName);
            alertDialog.show();
        }catch (Exception e){
            doTost("Error loading dialog");
            Log.d(TAG, e.toString());
        }

    }

    /**
     * Retry finishes the given activity and then starts the supplied intent from the provider's
     * context, while Exit only finishes the activity. The builder stays cancelable, so dismissing
     * the dialog does neither.
     */
    public void doConnectivityDialog(String title, String message, final Intent intent, final Activity activity){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.finish();
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.finish();
                }
            });
            builder.show();
        }catch (Exception e){
            doTost("Error loading dialog");
            Log.d(TAG, e.toString());
        }



    }

    /**
     * Only Yes finishes the activity; No has a null listener and just closes the dialog.
     */
    public void doExit(final Activity activity){
        try{
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            alertDialog.setNegativeButton("No", null );
            alertDialog.setMessage("Do you want to exit?");
            alertDialog.setTitle(context.getString(R.string.app_name));
            alertDialog.show();
        }catch (Exception e){
            doTost("Error loading dialog");
            Log.d(TAG, e.toString());
        }


    }

    public void doStreamDialog(){
        try{
            LayoutInflater li = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog supplies its own container.
            View promptsView = li.inflate(R.layout.custom, null);

            // Uses R.style.Dialog, whereas the other dialogs here use MyAlertDialogStyle.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog);

            // set the custom layout to the alertdialog builder
            alertDialogBuilder.setView(promptsView);

            final EditText stationName = promptsView.findViewById(R.id.stream_name);
            final EditText url = promptsView.findViewById(R.id.stream_url);
            final EditText description = promptsView.findViewById(R.id.stream_description);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Save",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // replaced after show() so the dialog stays open on invalid input
                            }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Because the builder sets setCancelable(false), back presses
                                    // and outside taps are ignored, so this button and a valid
                                    // Save are the only ways out.
                                    dialog.cancel();
                                }
                            }
                    );

            // create alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            // getButton returns the button only after show() has created the views, so the
            // listener must be installed here. A View click listener does not dismiss the dialog
            // by itself, unlike the builder's DialogInterface listener.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    boolean isvalidSave = false;

                    // Trimming means input made only of spaces counts as empty.
                    String streamName = stationName.getText().toString().trim();
                    String streamUrl = url.getText().toString().trim();
                    String streamDescription = description.getText().toString().trim();

                    // Checks run in order, so an empty field is reported before a bad URL and only
                    // one toast appears per tap. For example, a URL typed as radio.mp3 with no
                    // scheme passes the empty check but fails isValidUrl, which keeps the dialog
                    // open.
                    if(streamName.equals("") || streamUrl.equals("") || streamDescription.equals("")){
                        doTost("Fields cannot be empty");
                    }else if(!URLUtil.isValidUrl(streamUrl)){
                        doTost("Invalid Stream URL");
                    }else{
                        isvalidSave = true;
                    }
                    if(isvalidSave){
                        RadioDatabaseHandler db = new RadioDatabaseHandler(context);
                        Radio radio = new Radio();
                        radio.setStationName(streamName);
                        radio.setMedialLink(streamUrl);
                        radio.setDescription(streamDescription);
                        // Every custom stream gets mp3 here, and addStream writes mp3 to the
                        // column regardless of this value.
                        radio.setEncoding("mp3");

                        db.addStream(radio,context);
                        // Dismissed only after the insert is attempted; addStream shows its own
                        // success or error toast.
                        alertDialog.dismiss();

                    }
                }
            });

        }catch (Exception e){
            doTost("Error loading dialog");
            Log.d(TAG, e.toString());
        }



    }

    /**
     * Short toast on the provider's context, used for every validation and error message in this
     * class.
     */
    public void doTost(String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
}
