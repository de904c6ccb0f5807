package teltara.cutpastephoto.autobgchanger.adaptersss;

import android.content.Context;

import java.util.ArrayList;

import teltara.cutpastephoto.autobgchanger.TextSticker.StickerAdapter;

/**
 * Thumbnails of the bundled backgrounds; the same items as the sticker list.
 */
public class BackgroundAdapter extends StickerAdapter {

    public BackgroundAdapter(ArrayList<String> paths, Context context) {
        super(paths, context);
    }
}
