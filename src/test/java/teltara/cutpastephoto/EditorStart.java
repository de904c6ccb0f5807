package teltara.cutpastephoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import teltara.cutpastephoto.autobgchanger.EditNewActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Runs the editor as the main screen opens it, lets the main
 * looper run and writes a picture of the window to target/editor.png. Not a test; run it with
 * mvn -B -q test -Dtest=EditorStart
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent().putExtra("fromMain", true);
        EditNewActivity activity = Robolectric.buildActivity(EditNewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("editor picture: " + file);
    }
}
