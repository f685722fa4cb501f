/*
 * Robolectric tests that open the square editor, tap its tool strip to start the adjust or crop
 * screen, and run that screen as its own activity from the captured intent. Each test then
 * finishes the screen and checks its result, or passes the result back to the editor with
 * receiveResult. The helpers must run in order: tool, then building the screen, then result, then
 * handBack. handBack reads the result code and intent from the finished screen's shadow, so the
 * screen has to finish first. The field and adjustFilters helpers use reflection to read private
 * slider and GPUImage filter values.
 */
package in.amazing.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import in.amazing.photo.editor.editorbar.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class AdjustCropTest {

    /** Taps the tool at that place of the editor's strip and returns the screen it starts. */
    static IntentForResult tool(ActivitySquareEditor e, Tool tool, int position, Class<?> screen) throws Exception {
        // Taps the tool strip item at the given position. The position must match the tool passed
        // in, or the request-code assert below fails.
        TestSupport.tapItem(e.getWindow().getDecorView(), R.id.hlv_tools, position);
        IntentForResult[] started = new IntentForResult[1];
        // Polls because the screen may start only after queued work runs. The one-element array
        // lets the lambda keep the intent it takes off the queue, since
        // getNextStartedActivityForResult removes it.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(e).getNextStartedActivityForResult()) != null);
        // The request code must equal the tool's ordinal. The other tests rely on this when they
        // pass results back.
        assertEquals(tool.ordinal(), started[0].requestCode);
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /** The intent the app opens that screen with. */
    static Intent screen(Class<?> screen, Uri uri) {
        // Names the activity class directly, so a screen can be built and tested without going
        // through the editor.
        return new Intent().setClassName("in.amazing.photo.editor", screen.getName()).setData(uri);
    }

    /**
     * Clicks the first child of the menu group, which the tests use as the screen's apply action.
     */
    static void menu(Activity a) {
        ((ViewGroup) a.findViewById(R.id.menu)).getChildAt(0).performClick();
    }

    static Uri result(Activity a) throws Exception {
        // Waits for finish before reading the result; a result read earlier could still be unset.
        TestSupport.waitUntil(a::isFinishing);
        // Returns null when the screen set no result intent, as after home_back.
        return shadowOf(a).getResultIntent() == null ? null : shadowOf(a).getResultIntent().getData();
    }

    /**
     * Delivers the finished screen's result to the editor and returns the new picture.
     */
    static Bitmap handBack(ActivitySquareEditor e, IntentForResult started, Activity screen) throws Exception {
        Bitmap before = TestSupport.shownPicture(e);
        shadowOf(e).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Compares by reference, so this waits for a new bitmap object. It would not return for a
        // cancelled screen, which is why the home test delivers its result by hand.
        TestSupport.waitUntil(() -> TestSupport.shownPicture(e) != before);
        return TestSupport.shownPicture(e);
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so fields declared in a parent
        // class are found too; the name has to exist somewhere in that chain.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    static List<?> adjustFilters(ActivityAdjust a) throws Exception {
        // Reads GPUImage's mFilter and then that object's mFilters list. The tests index this list
        // with the same position as the adjust tool tapped, for example filter 5 for tool 5, the
        // hue tool.
        return (List<?>) field(field(((GPUImageView) a.findViewById(R.id.gpuimage)).getGPUImage(), "mFilter"), "mFilters");
    }

    @Test
    public void adjustFromToolStripSetsContrastAndEditorLoadsAdjustedPicture() throws Exception {
        Uri uri = TestSupport.picture("adjust", 640, 400, 0xff336699);
        ActivitySquareEditor e = TestSupport.openEditor(uri);
        IntentForResult started = tool(e, Tool.ADJUST, 4, ActivityAdjust.class);
        assertEquals(uri, started.intent.getData());
        ActivityAdjust adjust = Robolectric.buildActivity(ActivityAdjust.class, started.intent).setup().get();
        TestSupport.tapItem(adjust.getWindow().getDecorView(), R.id.hlv_adjusttools, 0);
        View bar = adjust.findViewById(R.id.seekBar);
        // A touch at the full width moves the slider to its maximum, which for contrast gives 4.
        TestSupport.touch(bar, bar.getWidth());
        assertEquals(4f, field(adjustFilters(adjust).get(0), "mContrast"));
        menu(adjust);
        result(adjust);
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        Bitmap shown = handBack(e, started, adjust);
        // The adjust screen holds (and saves) the picture scaled to the 320 px wide screen.
        assertEquals(320, shown.getWidth());
        // 200 keeps the 640x400 aspect ratio at 320 wide: 400 * 320 / 640 = 200.
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void adjustToolsGiveSliderTheirRangeAndLastValue() throws Exception {
        Uri uri = TestSupport.picture("tools", 100, 100, 0xff336699);
        ActivityAdjust a = Robolectric.buildActivity(ActivityAdjust.class, screen(ActivityAdjust.class, uri)).setup().get();
        View bar = a.findViewById(R.id.seekBar);
        View root = a.getWindow().getDecorView();
        String[] fields = {"mContrast", "mBrightness", "mSharpness", "mSaturation", "mExposure", "mHue"};
        // Slider values before any touch; contrast starts at -50 and the rest at 0.
        float[] defaults = {-50, 0, 0, 0, 0, 0};
        // Filter values when the slider is at its right end, one per tool, in the order of fields.
        float[] ends = {4, 0.5f, 4, 2, 2, 360};
        for (int i = 0; i < 6; i++) {
            TestSupport.tapItem(root, R.id.hlv_adjusttools, i);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(defaults[i], field(bar, "mValue"));
            TestSupport.touch(bar, bar.getWidth());
            // Passes the field name as the message, so a failure names the filter that got the
            // wrong value.
            assertEquals(fields[i], ends[i], field(adjustFilters(a).get(i), fields[i]));
        }
        for (int i = 0; i < 6; i++) {
            TestSupport.tapItem(root, R.id.hlv_adjusttools, i);
            // Coming back to a tool restores its last slider value in slider units: 100 for the
            // first five tools and 360 for hue. The slider does not reset to its default.
            assertEquals(i == 5 ? 360f : 100f, field(bar, "mValue"));
        }
        // Hue is still selected from the last loop pass, so half the width gives 360 / 2 = 180.
        TestSupport.touch(bar, bar.getWidth() / 2f);
        assertEquals(180f, field(adjustFilters(a).get(5), "mHue"));
    }

    @Test
    public void homeFromAdjustLeavesEditorPictureAsItWas() throws Exception {
        ActivitySquareEditor e = TestSupport.openEditor(TestSupport.picture("home", 300, 200, 0xff336699));
        IntentForResult started = tool(e, Tool.ADJUST, 4, ActivityAdjust.class);
        ActivityAdjust adjust = Robolectric.buildActivity(ActivityAdjust.class, started.intent).setup().get();
        adjust.findViewById(R.id.home_back).performClick();
        assertNull(result(adjust));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
        Bitmap before = TestSupport.shownPicture(e);
        shadowOf(e).receiveResult(started.intent, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        // A cancelled result should not change the picture, so there is nothing to wait for; the
        // test idles a fixed second instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Expects the very same bitmap object, not just equal pixels.
        assertSame(before, TestSupport.shownPicture(e));
        assertEquals(300, before.getWidth());
    }

    @Test
    public void editedPictureIsSavedBeforeAdjustOpens() throws Exception {
        Uri uri = TestSupport.picture("edited", 300, 200, 0xff336699);
        ActivitySquareEditor e = TestSupport.openEditor(uri);
        // Position 3 opens the filter bar.
        TestSupport.tapItem(e.getWindow().getDecorView(), R.id.hlv_tools, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap before = TestSupport.shownPicture(e);
        TestSupport.tapItem(e.getWindow().getDecorView(), R.id.hlv_filters, 2);
        TestSupport.waitUntil(() -> TestSupport.shownPicture(e) != before);
        // bar_done commits the chosen filter; without it the adjust screen would be sent the
        // original file.
        e.findViewById(R.id.bar_done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IntentForResult started = tool(e, Tool.ADJUST, 4, ActivityAdjust.class);
        // After an edit the editor saves the current picture and sends that file, not the opened
        // URI; the file keeps the full 300x200 size.
        assertNotEquals(uri, started.intent.getData());
        Bitmap sent = BitmapFactory.decodeFile(started.intent.getData().getPath());
        assertEquals(300, sent.getWidth());
        assertEquals(200, sent.getHeight());
    }

    static int[] crop(Uri uri, int toolId) throws Exception {
        // Builds a fresh crop screen on each call, so each tool is tested on its own.
        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, screen(ActivityCrop.class, uri)).setup().get();
        // The tool views may not exist right after setup, so this waits until the clicked view is
        // present.
        TestSupport.waitUntil(() -> crop.findViewById(toolId) != null);
        // Square is clicked first, so every tool is applied after the square frame rather than
        // after the screen's initial frame.
        crop.findViewById(R.id.tlv_crop_square).performClick();
        crop.findViewById(toolId).performClick();
        menu(crop);
        Bitmap b = BitmapFactory.decodeFile(result(crop).getPath());
        return new int[]{b.getWidth(), b.getHeight()};
    }

    @Test
    public void cropFromToolStripGivesEditorTheCroppedPicture() throws Exception {
        Uri uri = TestSupport.picture("crop", 300, 200, 0xff336699);
        ActivitySquareEditor e = TestSupport.openEditor(uri);
        // Crop sits at position 6 of the strip.
        IntentForResult started = tool(e, Tool.CROP, 6, ActivityCrop.class);
        assertEquals(uri, started.intent.getData());
        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, started.intent).setup().get();
        TestSupport.waitUntil(() -> crop.findViewById(R.id.tlv_crop_23) != null);
        crop.findViewById(R.id.tlv_crop_23).performClick();
        menu(crop);
        result(crop);
        Bitmap shown = handBack(e, started, crop);
        // From a 300x200 picture the 2:3 tool is expected to give 150x200.
        assertEquals(150, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void cropToolsSetTheFrame() throws Exception {
        Uri uri = TestSupport.picture("frames", 300, 200, 0xff336699);
        int[] ids = {R.id.tlv_crop_original, R.id.tlv_crop_free, R.id.tlv_crop_square, R.id.tlv_crop_23, R.id.tlv_crop_32};
        // Expected sizes from the 300x200 picture: original and free keep the whole picture, and
        // square gives 200x200.
        int[][] sizes = {{300, 200}, {300, 200}, {200, 200}, {150, 200}, {266, 200}};
        for (int i = 0; i < ids.length; i++) {
            int[] got = crop(uri, ids[i]);
            // Compares "WxH" strings, so a failure shows both sizes at once.
            assertEquals("tool " + i, sizes[i][0] + "x" + sizes[i][1], got[0] + "x" + got[1]);
        }
    }
}
