/*
 * Robolectric tests that drive EditNewActivity through its window the way a user would, then check
 * the views, saved files, toasts and intents that result. Each test writes small cutout PNGs into
 * a DCIM folder and launches the editor either from the main screen or as after a cutout was made.
 * After every step the tests advance the paused main looper so queued work and animations run.
 * Touches are built as MotionEvents and dispatched to the decor view, so hit testing, transparency
 * handling and the gesture listeners all take part. Imports are awaited through their progress
 * dialog, because the test cannot drive that work through the looper.
 */
package teltara.cutpastephoto.autobgchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import teltara.cutpastephoto.Glob;
import teltara.cutpastephoto.R;
import teltara.cutpastephoto.ShareActivity;
import teltara.cutpastephoto.autobgchanger.TextSticker.ResizableStickerView;
import teltara.cutpastephoto.autobgchanger.TextSticker.TextActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditNewActivityTest {

    /**
     * The folder the editor lists cutouts from, created at the start of each test.
     */
    private File cutouts;
    private EditNewActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the whole process, but each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        cutouts = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Auto Photo Cut Paste");
        cutouts.mkdirs();
    }

    /** A 60x40 PNG: the left 40 columns in the colour, the rest transparent. */
    private File cutout(String name, int color, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Columns 40 to 59 stay fully transparent, so a touch there falls through the cutout.
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                bitmap.setPixel(x, y, color);
        File file = new File(cutouts, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time sets the order: the editor lists the newest first, so a larger
        // value comes earlier.
        file.setLastModified(modified);
        return file;
    }

    private EditNewActivity launch(boolean fromMain) {
        Intent intent = new Intent();
        if (fromMain)
            intent.putExtra("fromMain", true);
        // setup runs the activity through create, start, resume and visible, so views have sizes
        // before the test reads them.
        activity = Robolectric.buildActivity(EditNewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void idle() {
        // 50 ms of looper time lets posted and short delayed work run but not animations, which
        // need finishAnimations.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick calls the listener directly, with no touch dispatch.
        view(id).performClick();
        idle();
    }

    /** Waits for the import's worker thread and the dialog's dismissal on the main thread. */
    private void awaitImport() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // Polls up to 500 times at 10 ms, about five seconds, until the import's progress dialog
        // closes.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle lets work queued with the dismissal run before the test checks the canvas.
        idle();
    }

    private FilterImageview placeCutout(int item) throws InterruptedException {
        RecyclerView list = view(R.id.cutout_recyclerview);
        // Items are clicked by their index among the laid-out children, which matches the adapter
        // position for these short lists.
        list.getChildAt(item).performClick();
        awaitImport();
        ViewGroup canvas = view(R.id.txt_sticker_rel);
        // A placed cutout is added last, so the last child is the newest.
        return (FilterImageview) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** Opens the editor from the main screen with one cutout of that colour and places it. */
    private FilterImageview launchAndPlaceCutout(int color) throws Exception {
        cutout("a.png", color, 100_000);
        launch(true);
        return placeCutout(0);
    }

    /** Touches an opaque point of the cutout, left of its centre. */
    private void select(View cutout) {
        int[] c = centre(cutout);
        // Ten pixels left of the centre stays inside the painted columns, which end at two thirds
        // of the width.
        tap(c[0] - 10, c[1]);
    }

    private void finishAnimations() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates, the same space touch() sends to the decor view.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Sends one touch event to the window; xy holds x, y for each finger. */
    private void touch(int action, float... xy) {
        // Pointer ids equal their indices. For POINTER_DOWN or POINTER_UP the caller must already
        // have put the pointer index into the action.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Dispatch offsets x and y into each child's space, while getRawX and getRawY keep these
        // values, which the gesture code measures with.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets anything the touch posted, such as a click, run.
        idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A single move, so code that measures from the previous event sees the whole step at
        // once.
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static int shownPixel(ImageView view, int x, int y) {
        // Reads the bitmap the ImageView holds rather than what it draws, so colour filters and
        // scaling do not affect the value.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void fromMainOpensCutoutListNewestFirst() throws Exception {
        // Times of 100, 300 and 200 seconds give the newest-first order blue, green, red.
        cutout("old.png", Color.RED, 100_000);
        cutout("new.png", Color.BLUE, 300_000);
        // The capital extension and the JPEG below check that only PNG files are listed, matched
        // without regard to case.
        cutout("mid.PNG", Color.GREEN, 200_000);
        new File(cutouts, "photo.jpg").createNewFile();
        launch(true);

        assertEquals(View.VISIBLE, view(R.id.res_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cutout_recyclerview).getVisibility());
        assertEquals(View.GONE, view(R.id.txt_no_image).getVisibility());
        RecyclerView list = view(R.id.cutout_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED};
        // Pixel (5, 5) lies in the painted part of each thumbnail.
        for (int i = 0; i < 3; i++)
            assertEquals(expected[i], shownPixel((ImageView) list.getChildAt(i), 5, 5));
    }

    @Test
    public void fromMainWithoutCutoutsSaysSo() {
        // Nothing is written to the folder, so the list is empty and the no-image text shows.
        launch(true);
        assertEquals(View.VISIBLE, view(R.id.txt_no_image).getVisibility());
    }

    @Test
    public void afterACutoutOpensBackgroundsAndPlacesTheNewest() throws Exception {
        cutout("old.png", Color.RED, 100_000);
        cutout("new.png", Color.BLUE, 200_000);
        // Without the main-screen extra, the editor imports the newest cutout at once and opens
        // the backgrounds.
        launch(false);
        awaitImport();

        assertEquals(View.VISIBLE, view(R.id.bg_container_lay).getVisibility());
        ViewGroup canvas = view(R.id.txt_sticker_rel);
        assertEquals(1, canvas.getChildCount());
        assertEquals(Color.BLUE, shownPixel((ImageView) canvas.getChildAt(0), 5, 5));
    }

    @Test
    public void tappedCutoutIsPlacedCentred() throws Exception {
        FilterImageview placed = launchAndPlaceCutout(Color.RED);

        assertEquals(Color.RED, shownPixel(placed, 5, 5));
        View canvas = view(R.id.txt_sticker_rel);
        // The tolerance of one pixel allows for halving odd sizes.
        assertEquals(canvas.getWidth() / 2, placed.getLeft() + placed.getWidth() / 2, 1);
        assertEquals(canvas.getHeight() / 2, placed.getTop() + placed.getHeight() / 2, 1);
    }

    @Test
    public void unreadableCutoutShowsImportErrorAndAddsNothing() throws Exception {
        File file = cutout("a.png", Color.RED, 100_000);
        launch(true);
        // The file is deleted after the list is built, so the thumbnail exists but the import
        // cannot read the file.
        file.delete();
        RecyclerView list = view(R.id.cutout_recyclerview);
        list.getChildAt(0).performClick();
        awaitImport();

        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) view(R.id.txt_sticker_rel)).getChildCount());
    }

    @Test
    public void cutoutMovesScalesAndRotates() throws Exception {
        FilterImageview placed = launchAndPlaceCutout(Color.RED);
        int[] c = centre(placed);
        float x = c[0] - 10, y = c[1];

        // Two moves: measured from the view, which has moved by then, the second would be lost.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 15, y + 10);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(MotionEvent.ACTION_UP, x + 30, y + 20);
        // The steps are 15 + 15 and 10 + 10, so the translation holds the sum of both raw steps.
        assertEquals(30, placed.getTranslationX(), 0.01);
        assertEquals(20, placed.getTranslationY(), 0.01);

        x += 30;
        y += 20;
        // Puts pointer index 1 into the action bits for the second finger going down.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // With the second finger 20 px right of the first, the start spacing is 20 and the start
        // angle 0.
        touch(pointer2Down, x, y, x + 20, y);
        // With the second finger now 40 px below the first, spacing 40 gives twice the start scale
        // of 1, and the angle 90 gives rotation 90.
        touch(MotionEvent.ACTION_MOVE, x, y, x, y + 40);
        assertEquals(2, placed.getScaleX(), 0.01);
        assertEquals(90, placed.getRotation(), 0.01);
        // Spacing 1 is 1/20 of the start, which gives 0.05, so 0.1 shows the editor's minimum
        // scale taking over.
        touch(MotionEvent.ACTION_MOVE, x, y, x, y + 1);
        assertEquals(0.1, placed.getScaleY(), 0.001);
    }

    @Test
    public void touchOnTransparentPartReachesTheBackground() throws Exception {
        FilterImageview placed = launchAndPlaceCutout(Color.RED);
        int[] at = new int[2];
        placed.getLocationInWindow(at);

        // (10, 10) inside the view is in the painted columns, so the cutout is selected and its
        // delete button shows.
        tap(at[0] + 10, at[1] + 10);
        assertEquals(View.VISIBLE, view(R.id.btn_delete).getVisibility());
        // x 50 is in the transparent columns, so the touch reaches the background, which hides the
        // cutout's controls.
        tap(at[0] + 50, at[1] + 10);
        assertEquals(View.GONE, view(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, view(R.id.seekbar_layout).getVisibility());
    }

    /** Touches the bar at a fraction of its track and lets go. */
    private void release(int id, float fraction) {
        SeekBar bar = view(id);
        // x lies inside the track: the left padding plus the fraction of the track's width.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One down and one up at the same x set the progress and release the bar, so its
            // release handling runs.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static int drawnCentre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Sampled 10 px from the left edge at half height, inside the painted part.
        return bitmap.getPixel(10, view.getHeight() / 2);
    }

    @Test
    public void selectingShowsControlsWithThatCutoutsValues() throws Exception {
        FilterImageview first = launchAndPlaceCutout(Color.RED);
        select(first);
        assertEquals(View.VISIBLE, view(R.id.btn_flip).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekbar_layout).getVisibility());
        // 0.8 of the track giving 80 means the contrast bar runs from 0 to 100.
        release(R.id.coseek, 0.8f);
        assertEquals(80, first.getCoSeekVal());

        // Two clicks with the animation between them bring the cutout list back, as
        // panelButtonsOpenTheirListOrClose shows.
        click(R.id.btn_cutout_rel);
        finishAnimations();
        click(R.id.btn_cutout_rel);
        FilterImageview second = placeCutout(0);
        select(second);
        // A new cutout starts at the bar default of 50, so the bars were refilled from the newly
        // selected cutout rather than left at 80.
        assertEquals(50, ((SeekBar) view(R.id.coseek)).getProgress());
        assertEquals(View.VISIBLE, view(R.id.btn_delete).getVisibility());
    }

    @Test
    public void barsSnapNearTheMiddleAndFilterTheSelectedCutout() throws Exception {
        // A middle colour, so both the brightening and the return to the original can be seen.
        FilterImageview placed = launchAndPlaceCutout(Color.rgb(100, 50, 150));
        int original = drawnCentre(placed);
        select(placed);

        // 0.53 would give about 53; within a few steps of the middle the bar snaps to 50.
        release(R.id.coseek, 0.53f);
        assertEquals(50, ((SeekBar) view(R.id.coseek)).getProgress());
        release(R.id.brseek, 0.9f);
        // 0.9 giving 45 means the brightness bar runs from 0 to 50, with 25 as its middle.
        assertEquals(45, placed.getBrSeekVal());
        assertEquals(50, placed.getCoSeekVal());
        // Brightness 45 adds (45 - 25) * 255 / 25 = 204 to each channel, so red rises.
        assertTrue(Color.red(drawnCentre(placed)) > Color.red(original));

        // 0.52 would give 26, which snaps back to 25.
        release(R.id.brseek, 0.52f);
        assertEquals(25, placed.getBrSeekVal());
        release(R.id.saseek, 0.47f);
        assertEquals(50, placed.getSaSeekVal());
        // With every bar at its middle, saturation and contrast are 1 and the offset is 0, so the
        // matrix is the identity and the drawn pixel equals the original.
        assertEquals(original, drawnCentre(placed));
    }

    @Test
    public void flipMirrorsAndFlipsBack() throws Exception {
        FilterImageview placed = launchAndPlaceCutout(Color.RED);
        select(placed);

        click(R.id.btn_flip);
        // Flip mirrors the cutout through rotationY -180, and the second click returns it to 0.
        assertEquals(-180, placed.getRotationY(), 0.01);
        click(R.id.btn_flip);
        assertEquals(0, placed.getRotationY(), 0.01);
    }

    @Test
    public void deleteRemovesTheLastSelectedWhenTheAnimationEnds() throws Exception {
        FilterImageview first = launchAndPlaceCutout(Color.RED);
        FilterImageview second = placeCutout(0);
        int[] c = centre(second);
        // The drag moves the second cutout 90 px aside, so the tap at its old spot selects the
        // first cutout underneath. Delete must then remove that last selected cutout, not the
        // newest one.
        drag(c[0] - 10, c[1], 90, 0);
        tap(c[0] - 10, c[1]);

        click(R.id.btn_delete);
        // Removal waits for the delete animation, which finishAnimations runs to its end.
        finishAnimations();
        ViewGroup canvas = view(R.id.txt_sticker_rel);
        assertEquals(1, canvas.getChildCount());
        assertEquals(second, canvas.getChildAt(0));
    }

    /** Opens the editor as after a cutout was made: the background panel shows. */
    private void launchOnBackgrounds() throws Exception {
        cutout("a.png", Color.RED, 100_000);
        launch(false);
        awaitImport();
    }

    private void pickBackground(int item) {
        // The panel's first child is the row that holds one view per background.
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.lllbgs)).getChildAt(0);
        row.getChildAt(item).performClick();
        idle();
    }

    @Test
    public void bundledBackgroundIsFittedAndTheCanvasCentred() throws Exception {
        launchOnBackgrounds();
        pickBackground(0);

        // bg1.png is 240x320; the area is 320 x (470 - 105) at mdpi, so it is scaled by 365 / 320.
        View rel = view(R.id.rel);
        // 240 * 365 / 320 = 273.75, which rounds to 274.
        assertEquals(274, rel.getWidth());
        assertEquals(365, rel.getHeight());
        // (320 - 274) / 2 = 23 px on each side centres the canvas.
        assertEquals((320 - 274) / 2, rel.getLeft());
        assertEquals(274, ((BitmapDrawable) ((ImageView) view(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pickedColourFillsTheCanvasAndCancelChangesNothing() throws Exception {
        launchOnBackgrounds();
        pickBackground(1);
        ImageView image = view(R.id.image);

        click(R.id.colorback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // An up event alone at 40% across the wheel picks a colour; the same event is sent to both
        // dialogs.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() * 0.4f, 5, 0);
        picker.dispatchTouchEvent(up);
        // The negative button keeps the picked background and leaves the canvas colour
        // transparent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.rel).getBackground()).getColor());

        click(R.id.colorback);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        picker.dispatchTouchEvent(up);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The colour must differ from white so that it cannot be mistaken for a default.
        assertTrue(picker.getSelectedColor() != Color.WHITE);
        assertEquals(picker.getSelectedColor(), ((ColorDrawable) view(R.id.rel).getBackground()).getColor());
        // After a colour is chosen, the image view keeps a drawable but no bitmap.
        assertEquals(null, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, or null.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void cameraPhotoBecomesTheBackground() throws Exception {
        launchOnBackgrounds();
        click(R.id.cam1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes .temp.jpg in external storage through the FileProvider, so the URI
        // carries the provider's authority.
        assertEquals("teltara.cutpastephoto.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/.temp.jpg"));

        // The file is still empty: nothing can be read from it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());

        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        // The file now holds a 400x200 JPEG at the place the URI points to.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ".temp.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // A 2:1 photo fitted to the 320 px width gives 320x160.
        assertEquals(320, view(R.id.rel).getWidth());
        assertEquals(160, view(R.id.rel).getHeight());
    }

    @Test
    public void galleryPickBecomesTheBackground() throws Exception {
        launchOnBackgrounds();
        click(R.id.gal1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A URI for a missing file makes the editor show the import error.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(cutouts, "gone.png"))));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());

        File picked = cutout("picked.png", Color.GREEN, 100_000);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(Color.GREEN, shownPixel((ImageView) view(R.id.image), 5, 5));
        // The 60x40 picture scaled to the 320 px width is 213.3 high, which truncates to 213.
        assertEquals(213, view(R.id.rel).getHeight());
    }

    /** Whether the sticker's delete handle, drawn only with its border, is drawn. */
    private static boolean borderShown(View sticker) {
        Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        // Pixel (3, 10) lies inside the red delete circle of radius 10 centred at (10, 10) at
        // density 1, and left of the bitmap's 10 px inset.
        return bitmap.getPixel(3, 10) == Color.RED;
    }

    @Test
    public void stickerIsPlacedMovedResizedAndDeleted() throws Exception {
        launchOnBackgrounds();
        click(R.id.btn_sticker_rel);
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.sticker_recyclerview)).getChildAt(0);
        row.getChildAt(0).performClick();
        idle();
        ViewGroup canvas = view(R.id.txt_sticker_rel);
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof ResizableStickerView);
        // 140 px wide and placed with its centre at the canvas centre, hence the 70.
        assertEquals(140, sticker.getWidth());
        assertEquals(canvas.getWidth() / 2 - 70, sticker.getX(), 0.01);
        assertTrue(!borderShown(sticker));

        int[] c = centre(sticker);
        // This first touch only shows the border and moves the sticker, since handles act only
        // once the border shows.
        drag(c[0], c[1], 20, 10);
        // Moved right by 20 from its start at the centre minus 70.
        assertEquals(canvas.getWidth() / 2 - 50, sticker.getX(), 0.01);
        assertTrue(borderShown(sticker));

        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        // (135, 135) lies in the 20 px bottom-right square of the 140 px view. The mean of 30 and
        // 10 grows the view by 20 to 160, with the height in proportion.
        drag(at[0] + 135, at[1] + 135, 30, 10);
        assertEquals(160, sticker.getWidth());
        assertEquals(160, sticker.getHeight());

        // A tap on the background, away from the sticker, hides its border.
        tap(5, at[1] + 5);
        assertTrue(!borderShown(sticker));
        // The first tap shows the border again, so the next tap on the top-left square deletes the
        // sticker.
        tap(at[0] + 80, at[1] + 80);
        tap(at[0] + 3, at[1] + 3);
        assertEquals(null, sticker.getParent());
    }

    @Test
    public void typedTextIsPlacedAndEmptyTextRefused() {
        launch(true);
        click(R.id.btn_text_rel);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), request.getComponent().getClassName());

        // Built from the request intent to produce the result the editor would receive.
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        text.findViewById(R.id.btn_done).performClick();
        assertEquals(text.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertTrue(!text.isFinishing());

        ((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // "Hello" at 40 dp is wider than one line is tall.
        assertTrue(TextActivity.finalBitmapText.getWidth() > TextActivity.finalBitmapText.getHeight());

        // Delivering RESULT_OK makes the editor take TextActivity.finalBitmapText and place it as
        // a sticker.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        ViewGroup canvas = view(R.id.txt_sticker_rel);
        assertTrue(canvas.getChildAt(0) instanceof ResizableStickerView);
    }

    @Test
    public void panelButtonsOpenTheirListOrClose() {
        launch(true);
        // Clicking the sticker button while the cutout list shows closes the panel once the
        // animation ends.
        click(R.id.btn_sticker_rel);
        finishAnimations();
        assertEquals(View.GONE, view(R.id.res_container).getVisibility());

        click(R.id.btn_sticker_rel);
        assertEquals(View.VISIBLE, view(R.id.res_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sticker_recyclerview).getVisibility());
        assertEquals(View.GONE, view(R.id.cutout_recyclerview).getVisibility());
        assertEquals(View.GONE, view(R.id.bg_container_lay).getVisibility());

        // btn_up_down closes the open panel, and a second click opens it again.
        click(R.id.btn_up_down);
        finishAnimations();
        assertEquals(View.GONE, view(R.id.res_container).getVisibility());
        click(R.id.btn_up_down);
        assertEquals(View.VISIBLE, view(R.id.res_container).getVisibility());
    }

    @Test
    public void saveWritesTheCroppedCanvasAndOpensTheShareScreen() throws Exception {
        launchAndPlaceCutout(Color.RED);
        click(R.id.save_image_btn);

        // Glob._url points to the saved file, in the app_name folder under external storage.
        File saved = new File(Glob._url);
        assertEquals(new File(Environment.getExternalStorageDirectory(), Glob.app_name), saved.getParentFile());
        // The name is eight digits, an underscore, six digits and then .jpeg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved));
        // Only the cutout's opaque 40x40 part is visible on the canvas.
        assertEquals(40, picture.getWidth());
        assertEquals(40, picture.getHeight());
        // The saved path is handed to the media scanner.
        assertEquals(Glob._url, ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        // A successful save opens the share screen and finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatCannotWriteStaysOnTheEditor() throws Exception {
        launchAndPlaceCutout(Color.RED);
        // A plain file stands where the save folder goes, so the JPEG cannot be written.
        new File(Environment.getExternalStorageDirectory(), Glob.app_name).createNewFile();
        click(R.id.save_image_btn);

        // When the write fails, no share screen opens, the editor stays, and the save error toast
        // shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenSendsTheSavedPicture() throws Exception {
        launchOnBackgrounds();
        pickBackground(0);
        click(R.id.save_image_btn);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The share screen is built from the intent the save started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();

        ImageView shown = share.findViewById(R.id.share_image);
        assertEquals(Glob.finalEditedBitmapImage3, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream comes through the FileProvider, because Glob.testUri holds no media store URI
        // from a scan.
        assertEquals("teltara.cutpastephoto.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(Glob._url).getName()));
    }

    @Test
    public void backClosesTheEditor() {
        launch(true);
        // Back finishes the editor.
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }
}
