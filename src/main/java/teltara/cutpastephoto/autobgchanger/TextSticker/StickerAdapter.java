/*
 * Adapter over a list of asset paths. For each position it builds a square 70 dp ImageView, or
 * reuses the one passed in, and fills it with the asset decoded at half size. The item is the path
 * string and the item id is the position.
 */
package teltara.cutpastephoto.autobgchanger.TextSticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import teltara.cutpastephoto.autobgchanger.ImageUtils;

/**
 * List items showing a small thumbnail of each asset, named "folder/name".
 */
public class StickerAdapter extends BaseAdapter {

    private final ArrayList<String> paths;
    private final Context context;

    public StickerAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // A tenth of the side is padding on every side. At density 1, 70 dp is 70 px with 7 px
            // padding, which leaves 56 px for the picture.
            int size = ImageUtils.dpToPx(context, 70);
            view = new ImageView(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            view.setPadding(size / 10, size / 10, size / 10, size / 10);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every second pixel in each direction, so a 240x320 asset becomes 120x160 at a
        // quarter of the memory.
        options.inSampleSize = 2;
        try {
            InputStream in = context.getAssets().open(paths.get(position));
            view.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            in.close();
        } catch (IOException e) {
            // A missing asset is only logged, and the view is returned without a new picture.
            e.printStackTrace();
        }
        return view;
    }
}
