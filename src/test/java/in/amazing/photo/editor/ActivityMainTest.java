/*
 * Robolectric tests that drive ActivityMain's four buttons and follow the activities they start:
 * the gallery picker, camera capture, the share chooser and the store page. A fake media store
 * from TestSupport supplies the photos. The ad tests reset ActivityBaseAd's static counters
 * through reflection, then read _adIndex to check when an ad was shown.
 */
package in.amazing.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * setup() takes the activity through create, start and resume.
     */
    private static ActivityMain start() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** The activity last started for a result, taken off both of the host's lists. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // Clears the plain list as well, so a later getNextStartedActivity sees only activities
        // started after this call.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startShowsGalleryCameraShareAndRate() {
        ActivityMain main = start();
        // Parallel arrays: ids[i] must show the label words[i].
        int[] ids = {R.id.button_gallery, R.id.button_camera, R.id.button_share, R.id.button_rate};
        String[] words = {"Gallery", "Camera", "Share", "Rate"};
        for (int i = 0; i < ids.length; i++) {
            Button button = (Button) main.findViewById(ids[i]);
            assertTrue(button.isShown());
            assertEquals(words[i], button.getText().toString());
        }
    }

    @Test
    public void galleryPicksAPhotoForTheEditor() throws Exception {
        TestSupport.MediaStoreProvider store = TestSupport.mediaStore();
        // Two photos in bucket 7 and one in bucket 9; b is added after a.
        store.add(7, "Camera", TestSupport.picture("a", 40, 30, 0xffff0000));
        Uri newest = store.add(7, "Camera", TestSupport.picture("b", 40, 30, 0xff00ff00));
        store.add(9, "Downloads", TestSupport.picture("c", 40, 30, 0xff0000ff));
        ActivityMain main = start();
        main.findViewById(R.id.button_gallery).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(main);
        assertEquals(ActivityPickGallery.class.getName(), pick.intent.getComponent().getClassName());

        final ActivityPickGallery picker = Robolectric.buildActivity(ActivityPickGallery.class, pick.intent).setup().get();
        final AbsListView albums = (AbsListView) picker.findViewById(R.id.list_album);
        final AbsListView photos = (AbsListView) picker.findViewById(R.id.grid_photo);
        // Albums by their newest photo; the first one opens by itself.
        TestSupport.waitUntil(() -> albums.getCount() == 2 && photos.getCount() == 1);
        // After the click the grid holds two photos, which places the Camera album at position 1.
        albums.performItemClick(albums.getChildAt(1), 1, 0);
        TestSupport.waitUntil(() -> photos.getCount() == 2 && photos.getChildCount() == 2);
        // b, the photo added last, is expected first in the grid.
        assertEquals("b.png", ((TextView) photos.getChildAt(0).findViewById(R.id.row_tv_name)).getText().toString());

        TextView done = (TextView) picker.findViewById(R.id.pick_done);
        // The label counts selected photos against the limit of one.
        assertEquals("0/1", done.getText().toString());
        tapPhoto(photos, 0);
        assertEquals("1/1", done.getText().toString());
        assertTrue(done.isEnabled());
        // The delete control is expected to clear the selection and disable done again.
        picker.findViewById(R.id.image_delete).performClick();
        assertEquals("0/1", done.getText().toString());
        assertFalse(done.isEnabled());
        tapPhoto(photos, 0);
        done.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(newest, shadowOf(picker).getResultIntent().getData());

        // Hands the picker's result back to main, which is expected to open the editor with the
        // same Uri.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySquareEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(newest, editor.getData());
        // Reading one byte shows that the Uri handed to the editor really opens.
        try (InputStream in = main.getContentResolver().openInputStream(editor.getData())) {
            assertTrue(in.read() >= 0);
        }
    }

    private static void tapPhoto(AbsListView photos, int position) {
        photos.performItemClick(photos.getChildAt(position), position, 0);
        // Lets two seconds of main-looper time pass, so anything the tap posts with a delay runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void galleryWithoutPicturesStaysEmpty() throws Exception {
        ActivityPickGallery picker = Robolectric.buildActivity(ActivityPickGallery.class).setup().get();
        // The album query finds no media store and delivers nothing to wait for.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((AbsListView) picker.findViewById(R.id.list_album)).getCount());
        assertEquals(0, ((AbsListView) picker.findViewById(R.id.grid_photo)).getCount());
        assertEquals("0/1", ((TextView) picker.findViewById(R.id.pick_done)).getText().toString());
        // Tapping done with nothing selected must leave the picker open.
        picker.findViewById(R.id.pick_done).performClick();
        assertFalse(picker.isFinishing());
    }

    @Test
    public void cameraPhotoOpensTheEditorAndCancelOpensNothing() throws Exception {
        ActivityMain main = start();
        main.findViewById(R.id.button_camera).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled capture must start nothing.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.button_camera).performClick();
        camera = startedForResult(main);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Gives the capture a non-empty output file before the OK result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(1);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySquareEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(output, editor.getData());

        ActivityController<ActivityMain> recreated = Robolectric.buildActivity(ActivityMain.class).setup();
        recreated.get().findViewById(R.id.button_camera).performClick();
        camera = startedForResult(recreated.get());
        output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // This time the file stays empty, and the editor is still expected to open.
        new File(output.getPath()).createNewFile();
        // Recreates the activity before the result arrives, so the output Uri has to survive the
        // new instance.
        recreated.recreate();
        shadowOf(recreated.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(recreated.get()).getNextStartedActivity().getData());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        ActivityMain main = start();
        main.findViewById(R.id.button_share).performClick();
        // The chooser is taken from the for-result list, so share is expected to start it for a
        // result.
        Intent chooser = startedForResult(main).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Photo Editor"));
        // The shared text must name the app and contain its store details link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=in.amazing.photo.editor"));
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        ActivityMain main = start();
        main.findViewById(R.id.button_rate).performClick();
        assertEquals(Uri.parse("market://details?id=in.amazing.photo.editor"), shadowOf(main).getNextStartedActivity().getData());

        // With no store app, the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=in.amazing.photo.editor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.button_rate).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    private static int adIndex() throws Exception {
        // Static field, so reading it needs no instance.
        Field field = ActivityBaseAd.class.getDeclaredField("_adIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }

    private static void resetAds() throws Exception {
        for (String name : new String[]{"_adIndex", "lastAdTime", "skipIndex"}) {
            Field field = ActivityBaseAd.class.getDeclaredField(name);
            field.setAccessible(true);
            // Sets _adIndex to -1, lastAdTime to 0L and skipIndex to 0, the boxed types each field
            // needs.
            field.set(null, name.equals("_adIndex") ? -1 : name.equals("lastAdTime") ? (Object) 0L : (Object) 0);
        }
    }

    @Test
    public void adFrameShowsAnAdAtOnceAndAdsRotate() throws Exception {
        resetAds();
        ActivityMain main = start();
        // Each click on the ad frame is expected to raise _adIndex by one, reading 1 to 4.
        for (int shown = 1; shown <= 4; shown++) {
            main.findViewById(R.id.frame_ad).performClick();
            assertEquals(shown, adIndex());
        }
    }

    @Test
    @Config(instrumentedPackages = "in.amazing.photo.editor.ActivityBaseAd")
    public void unconsumedResultsShowAnAdAtMostEveryTwoMinutes() throws Exception {
        resetAds();
        ActivityMain main = start();
        // The host's clock starts near 0, so the first wait takes it past the first two minutes.
        int[] waits = {121, 119, 2};
        int[] shown = {1, 1, 2};
        for (int i = 0; i < waits.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(waits[i]));
            main.findViewById(R.id.button_share).performClick();
            // Each share chooser result comes back with RESULT_OK.
            shadowOf(main).receiveResult(startedForResult(main).intent, Activity.RESULT_OK, null);
            assertEquals(shown[i], adIndex());
        }
    }

    @Test
    public void everyEighthVisitOfTheLastScreenShowsAnAd() throws Exception {
        resetAds();
        Uri saved = TestSupport.picture("saved", 20, 20, 0xff000000);
        for (int visit = 1; visit <= 8; visit++) {
            Robolectric.buildActivity(ActivityFinalImageSave.class, new Intent().setData(saved)).setup();
            // Visits one to seven leave _adIndex at 0; the eighth raises it to 1.
            assertEquals(visit < 8 ? 0 : 1, adIndex());
        }
    }
}
