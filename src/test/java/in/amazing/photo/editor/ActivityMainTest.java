package in.amazing.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void startShowsGalleryCameraShareAndRate() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        int[] ids = {R.id.button_gallery, R.id.button_camera, R.id.button_share, R.id.button_rate};
        String[] words = {"Gallery", "Camera", "Share", "Rate"};
        for (int i = 0; i < ids.length; i++) {
            Button button = (Button) main.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.isShown());
            assertEquals(words[i], button.getText().toString());
        }
    }

    @Test
    public void editorOpensWithPicture() throws Exception {
        Uri uri = TestSupport.picture("p", 300, 200, 0xff336699);
        final ActivitySquareEditor editor = Robolectric.buildActivity(ActivitySquareEditor.class,
                new Intent().setData(uri)).setup().get();
        TestSupport.waitUntil(() -> editor.findViewById(R.id.img_pic) != null
                && ((android.widget.ImageView) editor.findViewById(R.id.img_pic)).getDrawable() != null);
        System.out.println("ok " + ((android.widget.ImageView) editor.findViewById(R.id.img_bg)).getDrawable());
    }
}
