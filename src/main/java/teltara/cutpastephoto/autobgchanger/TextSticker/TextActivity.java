/*
 * Renders non-blank input in black, anti-aliased, at 40 dp onto a transparent bitmap, stores it in
 * the static field and returns RESULT_OK; blank input gets a toast and the screen stays open.
 */
package teltara.cutpastephoto.autobgchanger.TextSticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import teltara.cutpastephoto.R;
import teltara.cutpastephoto.autobgchanger.ImageUtils;

/**
 * Takes a line of text and renders it onto a transparent bitmap just large enough for it. The
 * bitmap goes back to the editor through finalBitmapText.
 */
public class TextActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; it keeps the previous bitmap if the user leaves
     * without tapping done.
     */
    public static Bitmap finalBitmapText;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        editText = findViewById(R.id.edit_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        String text = editText.getText().toString();
        // Whitespace-only text is refused too, and this keeps the width above zero, since
        // createBitmap throws on a zero size.
        if (text.trim().isEmpty()) {
            Toast.makeText(this, R.string.empty_text, Toast.LENGTH_SHORT).show();
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(ImageUtils.dpToPx(this, 40));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative, so descent minus ascent is the full line height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);

        finalBitmapText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A baseline at minus ascent puts the font's top on row zero.
        new Canvas(finalBitmapText).drawText(text, 0, -metrics.ascent, paint);
        setResult(RESULT_OK);
        finish();
    }
}
