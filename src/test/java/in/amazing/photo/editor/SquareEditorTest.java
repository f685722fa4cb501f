/*
 * Robolectric tests of the square editor. They open a picture, select bars from the tool strip by
 * position, and check the results. The checks read the foreground and background ImageViews'
 * bitmaps and image matrix, the text sticker views, the alert dialogs, back-key handling and the
 * saved square file. Every open call replaces the shared editor field, so one test can run several
 * scenarios in turn. The click, tap and slide helpers idle the main looper for fixed times around
 * each action, so posted work finishes before the asserts run.
 */
package in.amazing.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.amazing.photo.editor.editorbar.TextFontBar;
import in.amazing.photo.editor.editorbar.Tool;
import in.amazing.photo.editor.views.SquareSizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SquareEditorTest {
    /**
     * Positions of the bars in the hlv_tools strip.
     */
    private static final int BLUR = 0, FIT = 1, BGCOLOR = 2, FILTER = 3, TEXT = 5;
    /**
     * The editor under test, replaced by each open call.
     */
    private ActivitySquareEditor a;

    private void open(Uri uri) throws Exception {
        a = TestSupport.openEditor(uri);
        // Lets the main looper run the picture loading posted during setup.
        idle(1000);
    }

    /** A PNG whose left half is black and right half white. */
    private static Uri halves(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // One black row segment of w / 2 pixels for each of the h rows; for an odd w the black
        // half is the narrower one.
        int[] black = new int[w / 2 * h];
        Arrays.fill(black, Color.BLACK);
        // A stride of w / 2 matches the packed array. The block lands on columns 0 to w/2-1, over
        // the white fill.
        b.setPixels(black, 0, w / 2, 0, 0, w / 2, h);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixel colors tested later survive the round trip.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that become due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ImageView pic() {
        return (ImageView) a.findViewById(R.id.img_pic);
    }

    private Bitmap picBitmap() {
        // Assumes the view holds a BitmapDrawable; the cast fails for any other drawable.
        return ((BitmapDrawable) pic().getDrawable()).getBitmap();
    }

    private Bitmap bgBitmap() {
        // Only valid while img_bg has a bitmap; after a color swatch its drawable is null.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_bg)).getDrawable()).getBitmap();
    }

    /** Where the picture lies in the view. */
    private RectF picRect() {
        Bitmap b = picBitmap();
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        // Maps the bitmap bounds into view coordinates. For example, a 300x200 picture fitted in
        // the 300x300 view maps to (0, 50, 300, 250).
        pic().getImageMatrix().mapRect(r);
        return r;
    }

    private static void tap(View root, int listId, int position) {
        // The short idle before lets pending work run; the longer one after lets the tap's effects
        // finish.
        idle(20);
        TestSupport.tapItem(root, listId, position);
        idle(500);
    }

    private void tool(int position) {
        tap(a.getWindow().getDecorView(), R.id.hlv_tools, position);
    }

    private void click(View root, int id) {
        idle(20);
        root.findViewById(id).performClick();
        idle(500);
    }

    private void click(int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Touches the slider at the fraction f of its width. */
    private static void slide(View bar, float f) {
        // Touches at paddingLeft + f * track width, where the track is the width minus both
        // paddings; f = 1 hits the right end of the track.
        TestSupport.touch(bar, bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        idle(1000);
    }

    private void back() {
        // Sends a down then an up event, like a real key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    private ViewGroup stickers() {
        return (ViewGroup) a.findViewById(R.id.text_sticker_root);
    }

    private static TextView label(View sticker) {
        // Sticker layout: the sticker holds a box as its first child, and the box holds the label
        // as its first child. The box's second child is the delete control the tests click.
        return (TextView) ((ViewGroup) ((ViewGroup) sticker).getChildAt(0)).getChildAt(0);
    }

    /** Types text into the open text dialog and presses its button. */
    private static void enter(String text) {
        // Assumes the text dialog is the latest dialog shown; the text is set before the positive
        // button is pressed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_stickertext)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    private void addText(String text) {
        click(R.id.tlv_add);
        enter(text);
    }

    private boolean asksBeforeLeaving() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Recognises the leave confirmation by its title; returns false when no dialog exists or
        // it is no longer showing.
        return d != null && d.isShowing() && "Your creation will be erased".equals(shadowOf(d).getTitle().toString());
    }

    @Test
    public void opensPictureFittedOverItsBlurredCopy() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        assertEquals(300, pic().getWidth());
        // The view is square, with the side taken from the 300 px width.
        assertEquals(300, pic().getHeight());
        assertEquals(0xff336699, picBitmap().getPixel(150, 100));
        // Fitting scales to the width and centres vertically: (300 - 200) / 2 = 50 above and
        // below.
        assertEquals(new RectF(0, 50, 300, 250), picRect());
        Bitmap bg = bgBitmap();
        // The background is square with the picture's shorter side, here 200.
        assertEquals(200, bg.getWidth());
        assertEquals(200, bg.getHeight());
        assertEquals(0xff336699, bg.getPixel(100, 100));

        open(TestSupport.picture("s", 200, 200, 0xff336699));
        // A square picture also gets a background.
        assertEquals(0xff336699, bgBitmap().getPixel(100, 100));
    }

    @Test
    public void blurSliderSetsRadiusAndLoadPicksBackground() throws Exception {
        open(halves("h", 240, 200));
        // Taken as 30 px left of the black-white boundary, which the test treats as x = 100 in the
        // 200 px background.
        int edge = 100 - 30;
        assertEquals(Color.BLACK, bgBitmap().getPixel(edge, 100));
        // At the starting radius, white already reaches 8 px into the black, but not 30 px.
        assertTrue(Color.red(bgBitmap().getPixel(100 - 8, 100)) > 0);
        tool(BLUR);
        View seek = a.findViewById(R.id.seek_radius);
        slide(seek, 1);
        // The maximum radius spreads white as far as 30 px from the boundary.
        assertTrue(Color.red(bgBitmap().getPixel(edge, 100)) > 0);
        slide(seek, 0);
        // Radius 0 leaves the pixel 8 px from the boundary pure black.
        assertEquals(Color.BLACK, bgBitmap().getPixel(100 - 8, 100));

        click(R.id.bar_load);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActivityPickGallery.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery request uses the BLUR ordinal as its request code.
        assertEquals(Tool.BLUR.ordinal(), pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(TestSupport.picture("q", 120, 80, 0xffcc0000)));
        TestSupport.waitUntil(() -> bgBitmap().getWidth() == 120);
        // The loaded picture becomes the background at its own 120x80 size.
        assertEquals(0xffcc0000, bgBitmap().getPixel(60, 40));
        // The foreground is unchanged: bitmap x = 150 lies in the white right half of the 240 px
        // picture.
        assertEquals(0xffffffff, picBitmap().getPixel(150, 100));
    }

    @Test
    public void fitBarFitsFillsTiltsAndTogglesShadow() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(FIT);
        click(R.id.tlv_full);
        // Full scales the height to 300, so the width becomes 450, centred at -75 to 375.
        assertEquals(new RectF(-75, 0, 375, 300), picRect());
        click(R.id.tlv_fit);
        assertEquals(new RectF(0, 50, 300, 250), picRect());

        click(R.id.tlv_inclined);
        SquareSizeView size = (SquareSizeView) a.findViewById(R.id.sizeView);
        // Inclined with shadow makes the bitmap 209 high instead of 200, and shrinks the square
        // contents to 0.85.
        assertEquals(209, picBitmap().getHeight());
        assertEquals(0.85f, size.getSizeScale(), 1e-4);
        float[] m = new float[9];
        pic().getImageMatrix().getValues(m);
        // The rotation angle comes from atan2(skewY, scaleX) of the image matrix, and is expected
        // to be 10 degrees.
        assertEquals(10, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);
        ImageView bg = (ImageView) a.findViewById(R.id.img_bg);
        assertNull(bg.getDrawable());
        // Inclined mode clears the background bitmap and shows a plain white color instead.
        assertEquals(Color.WHITE, ((ColorDrawable) bg.getBackground()).getColor());

        click(R.id.tlv_inclinedBlurShadow);
        // Each click on the shadow tool toggles it: 200 without the shadow, 209 with it.
        assertEquals(200, picBitmap().getHeight());
        click(R.id.tlv_inclinedBlurShadow);
        assertEquals(209, picBitmap().getHeight());
        assertEquals(0.85f, size.getSizeScale(), 1e-4);

        click(R.id.tlv_inclinedBlur);
        assertEquals(209, picBitmap().getHeight());
        assertEquals(0.85f, size.getSizeScale(), 1e-4);
        // Inclined blur keeps the shadow and the scale but puts the blurred picture back as the
        // background.
        assertEquals(0xff336699, bgBitmap().getPixel(100, 100));

        tool(FILTER);
        click(R.id.bar_done);
        tool(FIT);
        click(R.id.tlv_inclinedBlurShadow);
        assertEquals(200, picBitmap().getHeight());
        // After a filter bar closes with done, toggling the shadow off must also reach the saved
        // square. Robolectric's bitmap description records how the 300 px result was drawn, and it
        // must not mention a 209 high bitmap.
        assertFalse(shadowOf(size.getSquareBitmapResult(300)).getDescription().contains("x 209"));
    }

    @Test
    public void swatchBecomesSquareBackground() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(BGCOLOR);
        tap(a.findViewById(R.id.control_panel), R.id.hlv_bgcolors, 7);
        ImageView bg = (ImageView) a.findViewById(R.id.img_bg);
        assertNull(bg.getDrawable());
        // The swatch replaces any background bitmap with a ColorDrawable of the swatch color.
        assertEquals(0xffff0000, ((ColorDrawable) bg.getBackground()).getColor());
    }

    @Test
    public void filterDoneKeepsItAndCloseDropsIt() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(FILTER);
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.hlv_filters);
        // Eight rows are laid out, and row 1 is Contrast.
        assertEquals(8, lv.getChildCount());
        assertEquals("Contrast", ((TextView) lv.getChildAt(1).findViewById(R.id.row_tv_filtername)).getText().toString());
        // Thumbnails fill in later, so the test waits for the last row's image before tapping.
        TestSupport.waitUntil(() -> ((ImageView) lv.getChildAt(7).findViewById(R.id.row_im_filtethumb)).getDrawable() != null);
        Bitmap before = picBitmap();
        tap(lv, R.id.hlv_filters, 1);
        TestSupport.waitUntil(() -> picBitmap() != before);
        // A uniform-color picture keeps its pixel color under this filter; only the bitmap object
        // changes.
        assertEquals(0xff336699, picBitmap().getPixel(150, 100));
        click(R.id.bar_close);
        back();
        // bar_close drops the filter, so back leaves at once without asking.
        assertTrue(a.isFinishing());

        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(FILTER);
        tap(a.findViewById(R.id.control_panel), R.id.hlv_filters, 1);
        click(R.id.bar_done);
        back();
        assertFalse(a.isFinishing());
        // A filter kept with done counts as a change, so back asks for confirmation instead of
        // finishing.
        assertTrue(asksBeforeLeaving());

        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(FILTER);
        click(R.id.bar_done);
        // Done with no filter chosen must leave the shown bitmap usable and unchanged.
        assertFalse(picBitmap().isRecycled());
        assertEquals(0xff336699, picBitmap().getPixel(150, 100));
    }

    @Test
    public void textAddAndEditThroughDialogAndDelete() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(TEXT);
        int[] needText = {R.id.tlv_edit, R.id.tlv_color, R.id.tlv_shadow, R.id.tlv_font};
        // These text tools stay disabled until a text sticker exists and is selected.
        for (int id : needText) assertFalse(a.findViewById(id).isEnabled());
        click(R.id.tlv_add);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Button add = d.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Add", add.getText().toString());
        // Add starts disabled while the field is empty.
        assertFalse(add.isEnabled());
        enter("Hello");
        assertEquals(1, stickers().getChildCount());
        assertEquals("Hello", label(stickers().getChildAt(0)).getText().toString());
        for (int id : needText) assertTrue(a.findViewById(id).isEnabled());

        click(R.id.tlv_edit);
        // Edit opens the dialog filled with the selected sticker's text.
        assertEquals("Hello", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_stickertext)).getText().toString());
        enter("Bye");
        assertEquals("Bye", label(stickers().getChildAt(0)).getText().toString());

        View box = ((ViewGroup) stickers().getChildAt(0)).getChildAt(0);
        ((ViewGroup) box).getChildAt(1).performClick();
        idle(100);
        assertEquals(0, stickers().getChildCount());
        for (int id : needText) assertFalse(a.findViewById(id).isEnabled());

        addText("One");
        addText("Two");
        ((ViewGroup) ((ViewGroup) stickers().getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        idle(100);
        // Deleting the selected sticker leaves none selected, even though "One" remains.
        for (int id : needText) assertFalse(a.findViewById(id).isEnabled());
        TestSupport.touch(((ViewGroup) stickers().getChildAt(0)).getChildAt(0), 10);
        // Touching the remaining sticker's box selects it again and re-enables the tools.
        for (int id : needText) assertTrue(a.findViewById(id).isEnabled());
    }

    @Test
    public void textColourFontAndShadowChangeSelectedText() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(TEXT);
        addText("Hello");
        TextView text = label(stickers().getChildAt(0));
        View sub = a.findViewById(R.id.text_tool_frame);
        click(R.id.tlv_color);
        tap(sub, R.id.hlv_text_color, 7);
        assertEquals(0xffff0000, text.getCurrentTextColor());
        click(sub, R.id.bar_done);

        click(R.id.tlv_font);
        tap(sub, R.id.hlv_text_font, 2);
        assertNotSame(Typeface.DEFAULT, text.getTypeface());
        // Fonts come from TextFontBar.getTypeface, which is expected to return the same instance
        // for the same file.
        assertSame(TextFontBar.getTypeface(a, "DejaVuSerif.ttf"), text.getTypeface());
        click(sub, R.id.bar_done);

        click(R.id.tlv_shadow);
        slide(sub.findViewById(R.id.seek_radius), 1);
        tap(sub, R.id.hlv_text_shadowcolor, 13);
        // The shadow slider at its right end gives a radius of 25.
        assertEquals(25f, text.getShadowRadius(), 0);
        assertEquals(0xffffff00, text.getShadowColor());
    }

    @Test
    public void backClosesBarThenAsksOnlyWhenSomethingWasAdded() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(BLUR);
        back();
        // The first back only closes the open bar, emptying control_panel.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.control_panel)).getChildCount());
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());

        open(TestSupport.picture("p", 300, 200, 0xff336699));
        tool(TEXT);
        addText("Hello");
        back();
        // With text added, the first back still just closes the bar, with no dialog.
        assertFalse(asksBeforeLeaving());
        back();
        assertTrue(asksBeforeLeaving());
        assertFalse(a.isFinishing());
        // Confirming the dialog finishes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void applySavesScreenHeightSquareWithTextsAndOpensLastScreen() throws Exception {
        open(TestSupport.picture("p", 300, 200, 0xff336699));
        // The saved square's side equals the display height in pixels.
        int side = a.getResources().getDisplayMetrics().heightPixels;
        assertSavedSquare(side);
        tool(TEXT);
        addText("Hello");
        View sticker = stickers().getChildAt(0);
        assertSavedSquare(side);
        // The sticker's delete control is hidden after saving, so it does not appear in the
        // picture.
        assertEquals(View.INVISIBLE, ((ViewGroup) ((ViewGroup) sticker).getChildAt(0)).getChildAt(1).getVisibility());
    }

    private void assertSavedSquare(int side) throws Exception {
        ((ViewGroup) a.findViewById(R.id.menu)).getChildAt(0).performClick();
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFinalImageSave.class.getName(), started.getComponent().getClassName());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file is written under the public Pictures directory.
        assertTrue(started.getData().getPath().startsWith(pictures.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(started.getData().getPath());
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
    }
}
