/*
 * Robolectric tests that drive the sticker picker, the editor it returns to and the final save
 * screen. Each test opens the editor on a one-colour PNG written by TestSupport and starts a tool
 * screen through the AdjustCropTest helpers. It then builds the started activity from the captured
 * intent and hands that activity's result back to the editor with receiveResult. The helpers pick,
 * count and image read the picker's tabbed grid, its counter and the bitmap inside a view.
 */
package in.amazing.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.knef.stickerview.StickerImageView;

import in.amazing.photo.editor.editorbar.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickersAndSaveTest {

    /**
     * Package name expected in the store link that the last screen's menu opens.
     */
    static final String PKG = "in.amazing.photo.editor";

    /** Taps the tab, then the stickers at these positions of the page it shows; returns that page. */
    static GridView pick(ActivityStickers s, int tab, int... positions) {
        ((ViewGroup) ((ViewGroup) s.findViewById(R.id.viewpagertab)).getChildAt(0)).getChildAt(tab).performClick();
        // Runs the tab click's queued work so the pager has switched and laid out its pages before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) s.findViewById(R.id.viewpager);
        GridView g = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children laid side by side, so the page for
            // tab t starts at t times the pager width; for example, tab 2 in a 480 px pager starts
            // at 960. If no child matches, g stays null and the clicks below throw.
            if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) g = (GridView) pager.getChildAt(i);
        }
        // getChildAt indexes laid-out children, so each position must be on screen in the grid.
        for (int p : positions) g.performItemClick(g.getChildAt(p), p, 0);
        return g;
    }

    static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.stickerCount)).getText().toString();
    }

    /**
     * Follows first children down to the first ImageView, so it works for a bare image and for a
     * sticker that wraps its image in frames; a drawable that is not a BitmapDrawable makes the
     * cast throw.
     */
    static Bitmap image(View v) {
        if (v instanceof ImageView) return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        return image(((ViewGroup) v).getChildAt(0));
    }

    @Test
    public void stickersChosenOnTabsArePlacedOverThePicture() throws Exception {
        ActivitySquareEditor e = TestSupport.openEditor(TestSupport.picture("st", 300, 200, 0xff336699));
        IntentForResult started = AdjustCropTest.tool(e, Tool.STICKER, 7, ActivityStickers.class);
        ActivityStickers s = Robolectric.buildActivity(ActivityStickers.class, started.intent).setup().get();
        // Two picks on the first tab give 2; tapping position 0 again below drops the count to 1,
        // so a second tap on a chosen sticker unselects it.
        pick(s, 0, 0, 1);
        assertEquals("2", count(s));
        pick(s, 0, 0);
        assertEquals("1", count(s));
        GridView page = pick(s, 2, 3);
        assertEquals("2", count(s));
        ImageView thumb = (ImageView) page.getChildAt(3).findViewById(R.id.sticker_img);
        // The thumbnail loads in the background, so the test waits for it before confirming.
        TestSupport.waitUntil(() -> thumb.getDrawable() != null);
        s.findViewById(R.id.stickerCheck).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Only the picks still selected are returned, in the order they were picked: tab 0
        // position 1, then tab 2 position 3.
        assertEquals(Arrays.asList("2", "109"), shadowOf(s).getResultIntent().getStringArrayListExtra("stickers"));
        // Delivers the picker's result to the editor as if the same start intent had returned.
        shadowOf(e).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        ViewGroup over = (ViewGroup) e.findViewById(R.id.text_sticker_root);
        assertEquals(2, over.getChildCount());
        String[] names = {"s2.png", "s109.png"};
        for (int i = 0; i < 2; i++) {
            // The editor loads each sticker from stickers/s<id>.png in the assets; matching widths
            // show that the asset's bitmap is placed without rescaling.
            Bitmap asset = BitmapFactory.decodeStream(e.getAssets().open("stickers/" + names[i]));
            assertEquals(StickerImageView.class, over.getChildAt(i).getClass());
            assertEquals(asset.getWidth(), image(over.getChildAt(i)).getWidth());
        }
    }

    @Test
    public void crossOrCheckWithNoneReturnsNothing() throws Exception {
        ActivitySquareEditor e = TestSupport.openEditor(TestSupport.picture("none", 300, 200, 0xff336699));
        IntentForResult started = AdjustCropTest.tool(e, Tool.STICKER, 7, ActivityStickers.class);
        // Two ways to close: the cross after one pick, and the check after a pick that is tapped
        // again so nothing is chosen. Each pass builds a fresh picker from the same start intent,
        // and both must return RESULT_CANCELED with no data.
        for (int close : new int[]{R.id.stickerCross, R.id.stickerCheck}) {
            ActivityStickers s = Robolectric.buildActivity(ActivityStickers.class, started.intent).setup().get();
            pick(s, 1, 0);
            if (close == R.id.stickerCheck) pick(s, 1, 0);
            s.findViewById(close).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
            assertNull(shadowOf(s).getResultIntent());
            shadowOf(e).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        // Neither cancelled result may add a sticker to the overlay.
        assertEquals(0, ((ViewGroup) e.findViewById(R.id.text_sticker_root)).getChildCount());
    }

    @Test
    public void savedSquareShowsOnLastScreen() throws Exception {
        ActivitySquareEditor e = TestSupport.openEditor(TestSupport.picture("save", 300, 200, 0xff336699));
        AdjustCropTest.menu(e);
        // A one-element array lets the lambda store the intent it finds, since captured locals
        // must be effectively final.
        IntentForResult[] started = new IntentForResult[1];
        // Polls, because the editor starts the final screen only after its background work.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(e).getNextStartedActivityForResult()) != null);
        assertEquals(ActivityFinalImageSave.class.getName(), started[0].intent.getComponent().getClassName());
        ActivityFinalImageSave f = Robolectric.buildActivity(ActivityFinalImageSave.class, started[0].intent).setup().get();
        TestSupport.waitUntil(() -> ((ImageView) f.findViewById(R.id.saved_image)).getDrawable() != null);
        // The 300x200 picture is saved as a square whose side is the display height in pixels.
        int side = e.getResources().getDisplayMetrics().heightPixels;
        assertEquals(side, image(f.findViewById(R.id.saved_image)).getWidth());
        assertEquals(side, image(f.findViewById(R.id.saved_image)).getHeight());
    }

    @Test
    public void lastScreenSaysAppMissingAndOffersChoosersAndStore() throws Exception {
        Uri uri = TestSupport.picture("last", 50, 50, 0xff336699);
        ActivityFinalImageSave f = Robolectric.buildActivity(ActivityFinalImageSave.class,
                AdjustCropTest.screen(ActivityFinalImageSave.class, uri)).setup().get();
        int[] buttons = {R.id.btnInstagram, R.id.btnWhatsApp};
        String[] apps = {"Instagram", "WhatsApp"};
        String[] packages = {"com.instagram.android", "com.whatsapp"};
        // For each app, a tap with its package absent shows the toast and starts nothing; once
        // installPackage registers the package, the same tap starts an activity aimed at it.
        for (int i = 0; i < 2; i++) {
            f.findViewById(buttons[i]).performClick();
            assertEquals(apps[i] + " App not installed in your device", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivityForResult takes the next started intent from the queue, so
            // null here proves the tap started nothing.
            assertNull(shadowOf(f).getNextStartedActivityForResult());
            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            shadowOf(f.getPackageManager()).installPackage(app);
            f.findViewById(buttons[i]).performClick();
            assertEquals(packages[i], shadowOf(f).getNextStartedActivityForResult().intent.getPackage());
        }
        f.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser for result, wrapping an ACTION_SEND that carries the picture Uri
        // as its stream.
        Intent share = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(uri, inner.getParcelableExtra(Intent.EXTRA_STREAM));
        f.findViewById(R.id.btnSetWallpaper).performClick();
        // Set-as starts its chooser with plain startActivity, so it is read from the plain
        // started-activity queue.
        Intent setAs = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        inner = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, inner.getAction());
        assertEquals(uri, inner.getData());
        // The menu action on the last screen opens the app's store page.
        AdjustCropTest.menu(f);
        Intent rate = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PKG, rate.getDataString());
    }
}
