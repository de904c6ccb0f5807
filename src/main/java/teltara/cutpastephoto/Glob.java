package teltara.cutpastephoto;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Values shared between the editor and the share screen.
 */
public class Glob {

    /** The folder under external storage where saved pictures go. */
    public static String app_name = "Cut Paste Photo";

    /** Path of the last saved picture. */
    public static String _url;

    /** Media store URI of the last saved picture, once the media scan has given one. */
    public static Uri scannedUri;

    /** The last captured composite, shown by ShareActivity. */
    public static Bitmap finalEditedBitmapImage3;
}
