/*
 * Runs the app's launcher as a single Robolectric test whose output a person reads rather than
 * asserts. It serves the stub station data on a local server and launches MainActivity through
 * MainActivityTest's helpers. It then waits until each laid-out card shows its thumbnail, prints
 * the cards' texts and renders the window into a PNG. Reusing launch, cards, waitFor and text
 * keeps its view of the screen the same as the tests'.
 */
package com.app.fiwilinkz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.fiwilinkz.activity.MainActivity;
import com.app.fiwilinkz.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stationserver.StationServer;

/**
 * The start: the station server stand-in on loopback and the app's launcher under Robolectric,
 * as the README's start command runs it. Prints the cards that the screen shows and writes the
 * screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StationServer server = new StationServer(new File("stubs/server"));
        // Must run before the launch, since MainActivity sends its station request from onCreate.
        server.proxyThisJvm();
        // The device's part: its ANDROID_ID, which a like sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        final MainActivity activity = MainActivityTest.launch();
        final RecyclerView cards = MainActivityTest.cards(activity);
        // Thumbnails arrive after the card texts, through the image loader, so the picture is
        // taken only once every laid-out card has a drawable.
        MainActivityTest.waitFor(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (((ImageView) cards.getChildAt(i).findViewById(R.id.main_card_thumbnail)).getDrawable() == null) return false;
            }
            return true;
        });
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            System.out.println("card " + (i + 1) + ": " + MainActivityTest.text(card, R.id.main_card_stationname) + " | "
                    + MainActivityTest.text(card, R.id.main_card_rating) + " | " + MainActivityTest.text(card, R.id.main_card_description));
        }
        View screen = activity.getWindow().getDecorView();
        // The window is measured and laid out at its current size with EXACTLY specs so that draw
        // paints the final layout; the native graphics mode set above is what gives the canvas
        // real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
        server.stop();
    }
}
