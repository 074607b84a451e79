/*
 * Entry point run as a test: it builds the chosen screen, lets the main looper settle, then reads
 * the shown page's title, caption and menu from the live views. awaitPhoto waits for Glide's
 * decode before the decor view is drawn into a bitmap and written as a PNG, so the image holds the
 * photo rather than an empty page.
 */
package com.lorroto.anime.couple.wallpaper2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens a gallery screen under Robolectric, prints what it shows and saves a PNG of its
 * window under target/. Choose the screen with -Dgallery (Gallery226911_Content,
 * Gallery226951_Content or Gallery227210_Content) and the start photo with -Dindex.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLauncher {

    @Test
    public void start() throws Exception {
        String gallery = System.getProperty("gallery", "Gallery226911_Content");
        // A non-numeric -Dindex throws NumberFormatException before any screen is built.
        int index = Integer.parseInt(System.getProperty("index", "0"));
        // asSubclass throws ClassCastException if the named class is not an Activity; an unknown
        // name throws ClassNotFoundException.
        Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + gallery)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("index_position", index);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks the pager and fragments posted during setup, so the current page has its
        // view.
        shadowOf(Looper.getMainLooper()).idle();

        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        android.app.Fragment shown = (android.app.Fragment) pager.getCurrent();
        View page = shown.getView();
        System.out.println("Title:   " + activity.getActionBar().getTitle());
        System.out.println("Up:      " + ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0));
        System.out.println("Pages:   " + pager.getAdapter().getCount());
        // The position is shown one-based: index 2 of five pages prints "3 of 5".
        System.out.println("Photo:   " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                + ", " + shown.getArguments().getString("path"));
        System.out.println("  title:   " + ((TextView) page.findViewById(R.id.title)).getText());
        System.out.println("  caption: " + ((TextView) page.findViewById(R.id.caption)).getText());
        Menu menu = new RoboMenu(activity);
        // Builds the options menu into a RoboMenu so its titles can be listed without a visible
        // action bar.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu:    " + menu.getItem(i).getTitle());
        }

        awaitPhoto((ImageView) page.findViewById(R.id.photo));
        // Lets Glide's fade-in end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // Written as target/<gallery>-<index>.png, for example target/Gallery226911_Content-0.png;
        // the target directory must already exist.
        File png = new File("target", gallery + "-" + index + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window:  " + png.getAbsolutePath());
    }

    /** Glide decodes the photo off the main thread and hands it over on it. */
    static void awaitPhoto(ImageView photo) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 20 ms looper time, about five seconds of
        // real time; it returns quietly even if the drawable never arrives.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
