/*
 * An editor screen that builds a picture and saves it. The background in rel comes from an asset
 * image, a camera or gallery photo, or a solid color. Draggable cutout images, asset stickers and
 * text bitmaps are layered in txt_sticker_rel. Panel buttons go through onClick and slide one of
 * three lists into res_container. Touch callbacks from the added views set focusedView and
 * imageFocused and show the delete, flip and filter controls. The seekbars write their values back
 * to the focused cutout when released. Saving draws rel into a bitmap, trims its transparent
 * margins, writes a JPEG and passes the result to ShareActivity through Glob. An interstitial ad
 * is created and loaded at start, and reloaded each time it is closed.
 */
package teltara.cutpastephoto.autobgchanger;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import teltara.cutpastephoto.Glob;
import teltara.cutpastephoto.R;
import teltara.cutpastephoto.ShareActivity;
import teltara.cutpastephoto.autobgchanger.TextSticker.ComponentInfo;
import teltara.cutpastephoto.autobgchanger.TextSticker.HorizontalListView;
import teltara.cutpastephoto.autobgchanger.TextSticker.ResizableStickerView;
import teltara.cutpastephoto.autobgchanger.TextSticker.StickerAdapter;
import teltara.cutpastephoto.autobgchanger.TextSticker.TextActivity;
import teltara.cutpastephoto.autobgchanger.adaptersss.BackgroundAdapter;
import teltara.cutpastephoto.autobgchanger.adaptersss.CutoutResAdapter;
import teltara.cutpastephoto.touchhh.MultiTouchListener;

/**
 * Three callback roles: MultiTouchListener.TouchCallbackListener for cutout touches,
 * SeekBar.OnSeekBarChangeListener for the three filter seekbars, and
 * ResizableStickerView.TouchEventListener for stickers and text.
 */
public class EditNewActivity extends AppCompatActivity implements MultiTouchListener.TouchCallbackListener, SeekBar.OnSeekBarChangeListener, ResizableStickerView.TouchEventListener {

    /**
     * onActivityResult tells replies apart by these codes, so they must differ from each other and
     * from REQ_TEXT.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    /**
     * Request code for TextActivity. Its reply is read from the static
     * TextActivity.finalBitmapText, not from the result Intent.
     */
    public static final int REQ_TEXT = 100;

    /**
     * rel holds the background and is resized to each new background bitmap. txt_sticker_rel
     * receives every added cutout, sticker and text view. res_container is the sliding panel that
     * holds the three lists.
     */
    private RelativeLayout rel, res_container, main_rel, txt_sticker_rel;
    private LinearLayout seekbar_layout, bg_container_lay;
    private ImageView image, btn_up_down, btn_flip;
    private ImageButton btn_delete;
    /**
     * These mirror the filter values of the FilterImageview in imageFocused. They are loaded from
     * it in onTouchCallback and pushed back to it in onStopTrackingTouch.
     */
    private SeekBar coseek, brseek, saseek;
    private TextView txt_no_image;

    private Animation animSlideDown, animSlideUp;
    private Animation zoomInScale, zoomOutScale, scale;

    private RecyclerView cutout_recyclerview;
    private HorizontalListView sticker_recyclerview, bg_listview;

    /**
     * focusedView is the view last reported to onTouchDown. imageFocused is the cutout last
     * selected in onTouchCallback, and delete, flip and the seekbars act on it. Touching the
     * background image clears both.
     */
    private View focusedView, imageFocused;

    private StickerAdapter stickerAdapter;
    private ArrayList<String> stickerList, backgroundList;

    private CutoutResAdapter cutoutResAdapter;
    /**
     * Last camera or gallery photo after fitting. The list listeners use their own local bitmaps.
     */
    private Bitmap bitmap;
    private Uri selectedImageUri;
    /**
     * Fitting bounds for backgrounds, computed in bind. width is also the resample target for
     * cutouts.
     */
    private int width, height;
    int screenW, screenH;
    private Button colorback, cam1, gal1;
    private Typeface ttf;
    /**
     * Kept between onCameraButtonClick and onActivityResult, because the camera writes the photo
     * here and not into the result Intent.
     */
    private File cameraFile;

    private InterstitialAd mInterstitialAdMob;

    /**
     * The listener reloads the ad after it closes, so each later save can show a fresh one. It
     * relies on mInterstitialAdMob being assigned before any close can happen.
     */
    private InterstitialAd createAdmobInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Without this reload, isLoaded would stay false after the first showing and no
                // further ad would appear.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        // Requires mInterstitialAdMob to be set. onCreate assigns it on the line before the first
        // call.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        // Shows only an ad that has finished loading. Otherwise nothing happens and the caller
        // goes on as normal.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded())
            mInterstitialAdMob.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_new);

        // Created before loadAdmobAd, which dereferences the field.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

        bind();
    }

    /**
     * Looks up views, computes the fitting bounds and fills the three panels. Cutouts come from
     * the DCIM folder, stickers from the "sstt" asset folder and backgrounds from "backgroundss".
     * It then queues the opening of the first panel.
     */
    private void bind() {
        seekbar_layout = findViewById(R.id.seekbar_layout);
        coseek = findViewById(R.id.coseek);
        brseek = findViewById(R.id.brseek);
        saseek = findViewById(R.id.saseek);

        // Asset font used only for the header title.
        ttf = Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The canvas height is the screen height minus the pixel value ImageUtils.dpToPx returns
        // for 105, leaving room for the bars. The width is the full screen width.
        height = displayMetrics.heightPixels - ImageUtils.dpToPx(this, 115 - 10);
        width = displayMetrics.widthPixels;

        rel = findViewById(R.id.rel);
        // Returning false consumes nothing, so touches on rel still reach its children and other
        // handlers.
        rel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // animSlideDown is a single shared Animation object. Each setAnimationListener call
        // replaces the previous listener, so the one that runs is whichever was set last before
        // the animation ends.
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);

        // zoomOutScale plays when a cutout appears and on the delete and flip buttons. zoomInScale
        // plays on the view being deleted.
        zoomOutScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
        zoomInScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in);

        scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim1);
        btn_up_down = findViewById(R.id.btn_up_down);

        TextView headertext = findViewById(R.id.headertext);
        headertext.setTypeface(ttf);

        btn_delete = findViewById(R.id.btn_delete);
        btn_flip = findViewById(R.id.btn_flip);

        cutout_recyclerview = findViewById(R.id.cutout_recyclerview);
        cutout_recyclerview.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        cutout_recyclerview.setLayoutManager(llm);

        // PNG files from DCIM/Auto Photo Cut Paste, newest first. Index 0 is the most recently
        // modified file.
        final List<Uri> images = loadAllImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());
        cutoutResAdapter = new CutoutResAdapter(this, images);
        cutout_recyclerview.setAdapter(cutoutResAdapter);
        // Tapping a thumbnail decodes that file in the background and adds it as a movable cutout.
        cutoutResAdapter.setListner(new CutoutResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos, Uri uri) {
                addCutoutImage(uri);
            }
        });

        sticker_recyclerview = findViewById(R.id.sticker_recyclerview);

        // stickerList must be filled before the adapter is built, because the adapter receives
        // that same list.
        listStickers("sstt");
        stickerAdapter = new StickerAdapter(stickerList, this);
        sticker_recyclerview.setAdapter(stickerAdapter);

        sticker_recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AssetManager assetManager = getAssets();
                InputStream istr;
                Bitmap bitmap = null;
                try {
                    // The entries are already asset-relative paths such as "sstt/a.png", so open()
                    // needs no folder prefix.
                    istr = assetManager.open(stickerList.get(i));
                    bitmap = BitmapFactory.decodeStream(istr);
                    istr.close();
                    // A decoded sticker is placed at the container centre. If open fails, the
                    // exception is logged and nothing is added.
                    addSticker(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        main_rel = findViewById(R.id.main_rel);

        // Picks the first panel: the cutout list when true, otherwise the background list plus the
        // newest cutout.
        final boolean fromMain = getIntent().getBooleanExtra("fromMain", false);
        // Open the initial panel once the layouts have been laid out
        rel.post(new Runnable() {
            @Override
            public void run() {
                // The inner post queues the work once more, so it runs in a later pass of the main
                // thread's queue and not inside rel's callback.
                main_rel.post(new Runnable() {
                    @Override
                    public void run() {
                        // performClick runs the button's click handling as a real tap would, which
                        // shows the matching panel.
                        if (fromMain)
                            findViewById(R.id.btn_cutout_rel).performClick();
                        else {
                            findViewById(R.id.btn_bg_rel).performClick();
                            // Adds the newest PNG from the cutout folder as the starting cutout.
                            addCutoutImage(images.get(0));
                        }

                    }
                });
            }
        });

        txt_sticker_rel = findViewById(R.id.txt_sticker_rel);

        res_container = findViewById(R.id.res_container);
        bg_container_lay = findViewById(R.id.bg_container_lay);
        // backgroundList must be filled before BackgroundAdapter is built, as it is handed that
        // list.
        listBackgrounds("backgroundss");
        bg_listview = findViewById(R.id.lllbgs);
        BackgroundAdapter backAdap = new BackgroundAdapter(backgroundList, this);
        bg_listview.setAdapter(backAdap);
        bg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AssetManager assetManager = getAssets();
                InputStream istr;
                Bitmap bitmap = null;
                try {
                    istr = assetManager.open(backgroundList.get(i));
                    bitmap = BitmapFactory.decodeStream(istr);
                    istr.close();
                    // Fits the asset to the width x height bounds from bind. The null check guards
                    // the rest of the branch.
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
                    if (bitmap != null) {
                        image.setImageResource(0);//if any previous bitmap is there we have to reset it as to none so that it will be set again
                        image.setImageBitmap(bitmap);

                        // rel takes the exact bitmap size and is centred, so the captured frame
                        // matches the background's bounds.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        rel.setLayoutParams(params); // causes layout update

                        // Clears any solid color chosen with the color picker, so it cannot show
                        // around or through the image.
                        rel.setBackgroundColor(Color.TRANSPARENT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        image = findViewById(R.id.image);
        // Tapping the bare background deselects everything. The listener returns false, so the
        // touch is not consumed.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                removeImageViewControll();
                btn_delete.setVisibility(View.GONE);
                btn_flip.setVisibility(View.GONE);

                if (seekbar_layout.getVisibility() == View.VISIBLE) {
                    seekbar_layout.setVisibility(View.GONE);
                    seekbar_layout.startAnimation(animSlideDown);
                }

                // Clearing imageFocused makes the next onTouchCallback on the same cutout show its
                // controls again, since that method compares against this field.
                focusedView = null;
                imageFocused = null;
                return false;
            }
        });

        txt_no_image = findViewById(R.id.txt_no_image);
        colorback = findViewById(R.id.colorback);
        cam1 = findViewById(R.id.cam1);
        gal1 = findViewById(R.id.gal1);

        //BACKGROUND COLOR METHOD
        colorback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour wheel dialog with a flower wheel, density 12 and white as the starting
                // colour. Only the ok button changes anything.
                ColorPickerDialogBuilder
                        .with(EditNewActivity.this)
                        .setTitle("Choose color")
                        .initialColor(getResources().getColor(R.color.white))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The colour fills rel, and the image bitmap is cleared so the
                                // colour is not hidden. rel keeps the size of the last background.
                                rel.setBackgroundColor(selectedColor);
                                image.setImageBitmap(null);
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraButtonClick();
            }
        });

        gal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryButtonClick();
            }
        });
    }

    private void onCameraButtonClick() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // cameraFile is kept in a field so onActivityResult can find the file the camera wrote to.
        cameraFile = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
        try {
            // A failure here is only logged. The capture intent is still sent.
            cameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority must be the package name plus ".provider" to match the FileProvider this
        // app declares. A mismatch makes getUriForFile throw.
        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", cameraFile);
        // Grants read and write on the content URI to every activity that can handle the capture
        // intent. The camera app writes through that URI.
        List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The reply arrives in onActivityResult under SELECT_PICTURE_FROM_CAMERA.
        startActivityForResult(cameraIntent, SELECT_PICTURE_FROM_CAMERA);
    }

    private void onGalleryButtonClick() {
        // An image picker inside a chooser. The chosen content URI comes back through the result
        // Intent's data.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture From..."), SELECT_PICTURE_FROM_GALLERY);

    }

    ////LIST BACK TO FROM ASSET

    private void listBackgrounds(String fname) {
        // Fills backgroundList with asset paths of the form fname/entry. If list() throws, the
        // failure is logged and the list stays empty.
        backgroundList = new ArrayList<>();
        backgroundList.clear();
        AssetManager assetManager = getResources().getAssets();
        String[] mediaList;
        try {
            mediaList = assetManager.list(fname);
            // AssetManager.list may return null, and that case leaves the list empty.
            if (mediaList != null) {
                for (int i = 0; i < mediaList.length; i++) {
                    backgroundList.add(fname + "/" + mediaList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void listStickers(String fname) {
        // Same scheme as listBackgrounds: for example, fname "sstt" and entry "a.png" give
        // "sstt/a.png". On an IOException the list stays empty.
        stickerList = new ArrayList<>();
        stickerList.clear();
        AssetManager assetManager = getResources().getAssets();
        String[] mediaList;
        try {
            mediaList = assetManager.list(fname);
            if (mediaList != null) {
                for (int i = 0; i < mediaList.length; i++) {
                    stickerList.add(fname + "/" + mediaList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Central click dispatcher keyed on view id. The three panel buttons toggle: if res_container
     * is visible, any of them hides it rather than switching lists. A panel opens only from GONE,
     * so an INVISIBLE container is left as it is.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_cutout_rel:
                if (res_container.getVisibility() == View.VISIBLE) {
                    hideResContainer();
                } else if (res_container.getVisibility() == View.GONE) {
                    cutout_recyclerview.setVisibility(View.VISIBLE);
                    bg_container_lay.setVisibility(View.GONE);
                    sticker_recyclerview.setVisibility(View.GONE);
                    showResContainer();

                    // Shows the empty-state text when the DCIM folder held no PNGs.
                    if (cutoutResAdapter.getItemCount() == 0)
                        txt_no_image.setVisibility(View.VISIBLE);
                    else
                        txt_no_image.setVisibility(View.GONE);

                    // Slides the filter bar away only when it is showing. The listener set just
                    // below is in place before this animation ends, so onAnimationEnd hides the
                    // bar.
                    if (seekbar_layout.getVisibility() == View.VISIBLE)
                        seekbar_layout.startAnimation(animSlideDown);

                    animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            seekbar_layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            case R.id.btn_bg_rel:
                if (res_container.getVisibility() == View.VISIBLE) {
                    hideResContainer();
                } else if (res_container.getVisibility() == View.GONE) {
                    cutout_recyclerview.setVisibility(View.GONE);
                    bg_container_lay.setVisibility(View.VISIBLE);
                    sticker_recyclerview.setVisibility(View.GONE);
                    txt_no_image.setVisibility(View.GONE);
                    showResContainer();
                    if (seekbar_layout.getVisibility() == View.VISIBLE)
                        seekbar_layout.startAnimation(animSlideDown);

                    animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            seekbar_layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            case R.id.btn_sticker_rel:
                if (res_container.getVisibility() == View.VISIBLE) {
                    hideResContainer();
                } else if (res_container.getVisibility() == View.GONE) {
                    cutout_recyclerview.setVisibility(View.GONE);
                    bg_container_lay.setVisibility(View.GONE);
                    sticker_recyclerview.setVisibility(View.VISIBLE);
                    txt_no_image.setVisibility(View.GONE);
                    showResContainer();
                    if (seekbar_layout.getVisibility() == View.VISIBLE)
                        seekbar_layout.startAnimation(animSlideDown);

                    animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            seekbar_layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            // Hides the cutout controls and opens TextActivity. The text bitmap is added in
            // onActivityResult under REQ_TEXT.
            case R.id.btn_text_rel:
                btn_delete.setVisibility(View.GONE);
                btn_flip.setVisibility(View.GONE);
                seekbar_layout.setVisibility(View.GONE);

                Intent it = new Intent(EditNewActivity.this, TextActivity.class);
                startActivityForResult(it, REQ_TEXT);
                break;


            // Shows or hides the panel without changing which list is inside. Here the slide-down
            // listener is attached only when the filter bar is visible.
            case R.id.btn_up_down:
                if (res_container.getVisibility() == View.VISIBLE) {
                    hideResContainer();
                } else {
                    showResContainer();
                    if (seekbar_layout.getVisibility() == View.VISIBLE) {
                        seekbar_layout.startAnimation(animSlideDown);
                        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                seekbar_layout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
                break;
            case R.id.save_image_btn:
                // Sticker borders are switched off before create_Save_Image draws rel.
                removeImageViewControll();
                create_Save_Image();
                break;
            case R.id.btn_delete:
                btn_delete.setVisibility(View.GONE);
                btn_flip.setVisibility(View.GONE);
                seekbar_layout.setVisibility(View.GONE);

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.startAnimation(animSlideDown);

                // The delete button shows only while a cutout is selected, so imageFocused is the
                // one to remove, even when a cutout has been added after it.
                final View deletedView = imageFocused;
                // The view stays in txt_sticker_rel while it shrinks and is removed only when
                // zoomInScale ends.
                deletedView.startAnimation(zoomInScale);
                zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txt_sticker_rel.removeView(deletedView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case R.id.btn_flip:
                if (imageFocused != null) {
                    // Mirrors the cutout around its vertical axis by toggling the Y rotation. 0
                    // becomes -180 and -180 becomes 0.
                    imageFocused.setRotationY(imageFocused.getRotationY() == -180 ? 0 : -180);
                    imageFocused.invalidate();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed replies are ignored, so the current background and cutouts remain.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                // The camera wrote into cameraFile through EXTRA_OUTPUT, so the result is read from
                // that file and not from data.
                selectedImageUri = Uri.fromFile(cameraFile);
                try {
                    // The photo is first resampled against the width of main_rel, then fitted to
                    // the same width x height bounds as the asset backgrounds.
                    bitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, this, main_rel.getWidth());
                    // A null decode is turned into an exception so it reaches the import-error
                    // toast below.
                    if (bitmap == null) throw new Exception();
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);

                    // As with asset backgrounds, rel is resized to the bitmap and centred, and any
                    // solid colour is cleared.
                    image.setImageBitmap(bitmap);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rel.setLayoutParams(params); // causes layout update

                    rel.setBackgroundColor(Color.TRANSPARENT);
                    rel.invalidate();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditNewActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                try {
                    // The gallery reply carries the picked image's URI in data, and it is
                    // resampled against main_rel's width.
                    bitmap = ImageUtils.getResampleImageBitmap(data.getData(), this, main_rel.getWidth());
                    // A null decode becomes an exception and ends in the same import-error toast.
                    if (bitmap == null) throw new Exception();
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);

                    image.setImageBitmap(bitmap);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rel.setLayoutParams(params); // causes layout update

                    rel.setBackgroundColor(Color.TRANSPARENT);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditNewActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }

            }
            if (requestCode == REQ_TEXT) {
                // TextActivity hands its result back through the static finalBitmapText field,
                // which is then added like a sticker.
                addText(TextActivity.finalBitmapText);
            }
        }

    }

    private void showResContainer() {
        // The container becomes visible before the animation starts, so the slide-up is drawn.
        res_container.setVisibility(View.VISIBLE);
        res_container.startAnimation(animSlideUp);
        btn_up_down.startAnimation(animSlideUp);
        // rotation() animates to an absolute angle. Starting from 0, showing spins the arrow to
        // -360; after a hide at 180, showing turns it back by 540 degrees.
        btn_up_down.animate().setDuration(500).rotation(-360).start();
    }

    private void hideResContainer() {
        // The listener is set before the animation starts, and the container goes GONE only when
        // the slide ends, so it stays drawn while it slides.
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                res_container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        res_container.startAnimation(animSlideDown);
        // The arrow button runs the same shared Animation instance alongside the container.
        btn_up_down.startAnimation(animSlideDown);
        btn_up_down.animate().setDuration(500).rotation(180).start();
    }

    /**
     * Returns file URIs of the PNGs directly inside foldPath/Auto Photo Cut Paste, newest first. A
     * missing folder, or one with no PNGs, gives an empty list.
     */
    private List<Uri> loadAllImages(String foldPath) {
        HashMap<Long, Uri> imageHashMap = new HashMap<>();
        File[] imgFiles = new File[0];
        final File file = new File(foldPath, "/Auto Photo Cut Paste");
        if (file.isDirectory()) {
            imgFiles = file.listFiles();
            if (imgFiles != null && imgFiles.length > 0) {
                for (File child : imgFiles) {
                    // The check is on the path's ending only. "png" and "PNG" match, while a mixed
                    // case such as "Png" does not.
                    if (!child.isDirectory() && (child.getAbsolutePath().endsWith("png") || child.getAbsolutePath().endsWith("PNG"))) {
                        // A file with the same time as an earlier one takes the next free key.
                        long key = child.lastModified();
                        while (imageHashMap.containsKey(key)) key++;
                        imageHashMap.put(key, Uri.fromFile(child));
                    }
                }
            }
        }

        if (imageHashMap.size() == 0)
            return new ArrayList<>();

        // Ascending sort followed by a backward walk gives descending time. Keys 5, 9 and 7 sort
        // to 5, 7, 9 and are emitted as 9, 7, 5.
        List<Long> sortedKeys = new ArrayList<>(imageHashMap.keySet());
        Collections.sort(sortedKeys);

        List<Uri> uriList = new ArrayList<>();
        for (int i = sortedKeys.size() - 1; i >= 0; --i)
            uriList.add(imageHashMap.get(sortedKeys.get(i)));

        return uriList;
    }


    /**
     * Decodes the URI on a worker thread behind a progress dialog that cannot be cancelled. The
     * dialog's dismiss listener adds the result as a centred, draggable FilterImageview. A
     * one-element array lets the thread write the bitmap that the listener reads.
     */
    private void addCutoutImage(final Uri uri) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.importing_image), true);
        ringProgressDialog.setCancelable(false);

        final Bitmap[] bitmap = {null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resampled against the screen width that bind computed.
                    bitmap[0] = ImageUtils.getResampleImageBitmap(uri, EditNewActivity.this, width);
                } catch (Exception e) {
                    // On an exception or OutOfMemoryError a toast is shown from the UI thread.
                    // bitmap[0] stays null, so the dismiss listener adds nothing.
                    e.printStackTrace();
                    showImportError();
                    ringProgressDialog.dismiss();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    showImportError();
                    ringProgressDialog.dismiss();
                }
                ringProgressDialog.dismiss();
            }
        }).start();

        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a successful decode adds a view, so a failed import leaves the layout
                // unchanged.
                if (bitmap[0] != null) {
                    FilterImageview dragView = new FilterImageview(EditNewActivity.this);
                    dragView.setOrgBit(bitmap[0]);
                    // Each cutout gets its own MultiTouchListener with rotation on, scale limited
                    // to 0.1 at minimum, and this activity receiving the touch callbacks.
                    dragView.setOnTouchListener(new MultiTouchListener().enableRotation(true).setMinScale(0.1f).setOnTouchCallbackListener(EditNewActivity.this).setHandleTransparecy(true));

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    dragView.setLayoutParams(layoutParams);
                    txt_sticker_rel.addView(dragView);
                    // Plays the appear animation once the view is in txt_sticker_rel.
                    dragView.startAnimation(zoomOutScale);
                }
            }
        });
    }

    // Toasts must be shown from the UI thread
    private void showImportError() {
        // Called from addCutoutImage's worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditNewActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Filters are applied only when the thumb is released; onProgressChanged does nothing. Values
     * near the middle snap to it: brseek from 24 to 26 becomes 25, and the others from 46 to 54
     * become 50. For example, 48 becomes 50 and 45 stays 45, because the bounds are exclusive.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        if (seekBar.getId() == R.id.brseek) {
            if (progress > 23 && progress < 27) {
                // The listener is detached around setProgress so the snap does not call back into
                // this activity.
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(25);
                seekBar.setOnSeekBarChangeListener(this);
            }
        } else {
            if (progress > 45 && progress < 55) {
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(50);
                seekBar.setOnSeekBarChangeListener(this);
            }
        }

        // All three values are copied to the focused cutout, then applyFilters redraws it.
        if (imageFocused != null) {
            ((FilterImageview) imageFocused).setCoSeekVal(coseek.getProgress());
            ((FilterImageview) imageFocused).setBrSeekVal(brseek.getProgress());
            ((FilterImageview) imageFocused).setSaSeekVal(saseek.getProgress());

            ((FilterImageview) imageFocused).applyFilters();
        }
    }

    /**
     * Adds a 140 x 140 dp ResizableStickerView centred in txt_sticker_rel. For example, with a
     * container 1080 wide and dpToPx giving 210 for 70, POS_X is 540 - 210 = 330.
     */
    private void addSticker(Bitmap bitmap) {
        btn_delete.setVisibility(View.GONE);
        btn_flip.setVisibility(View.GONE);
        seekbar_layout.setVisibility(View.GONE);

        ComponentInfo compInfo = new ComponentInfo();
        compInfo.setPOS_X(txt_sticker_rel.getWidth() / 2 - ImageUtils.dpToPx(this, 70));
        compInfo.setPOS_Y(txt_sticker_rel.getHeight() / 2 - ImageUtils.dpToPx(this, 70));
        compInfo.setWIDTH(ImageUtils.dpToPx(this, 140));
        compInfo.setHEIGHT(ImageUtils.dpToPx(this, 140));
        compInfo.setROTATION(0);
        compInfo.setRES_ID(bitmap);
        compInfo.setTYPE("STICKER");

        ResizableStickerView iv = new ResizableStickerView(this);
        iv.setComponentInfo(compInfo);

        txt_sticker_rel.addView(iv);
        // This activity then receives the sticker's touch events, including onTouchDown.
        iv.setOnTouchCallbackListener(this);
        // Turns off the borders of every sticker, including the new one.
        removeImageViewControll();
    }


    /**
     * Same placement as addSticker, with the text bitmap from TextActivity. It is also tagged as
     * type "STICKER".
     */
    private void addText(Bitmap bitmap) {
        btn_delete.setVisibility(View.GONE);
        btn_flip.setVisibility(View.GONE);
        seekbar_layout.setVisibility(View.GONE);

        ComponentInfo compInfo = new ComponentInfo();
        compInfo.setPOS_X(txt_sticker_rel.getWidth() / 2 - ImageUtils.dpToPx(this, 70));
        compInfo.setPOS_Y(txt_sticker_rel.getHeight() / 2 - ImageUtils.dpToPx(this, 70));
        compInfo.setWIDTH(ImageUtils.dpToPx(this, 140));
        compInfo.setHEIGHT(ImageUtils.dpToPx(this, 140));
        compInfo.setROTATION(0);
        compInfo.setRES_ID(bitmap);
        compInfo.setTYPE("STICKER");

        ResizableStickerView iv = new ResizableStickerView(this);
        iv.setComponentInfo(compInfo);

        txt_sticker_rel.addView(iv);
        iv.setOnTouchCallbackListener(this);
        removeImageViewControll();
    }

    /**
     * Runs when a cutout is touched. The controls are rebuilt only when a different cutout is
     * touched or the filter bar is hidden. Bringing the view to the front draws it above its
     * siblings in txt_sticker_rel.
     */
    @Override
    public void onTouchCallback(View view) {
        removeImageViewControll();
        view.bringToFront();

        if (imageFocused != view || seekbar_layout.getVisibility() != View.VISIBLE) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_flip.setVisibility(View.VISIBLE);

            // The seekbar listeners are attached only here. Until the first cutout is selected,
            // moving a seekbar reaches no handler.
            coseek.setOnSeekBarChangeListener(null);
            brseek.setOnSeekBarChangeListener(null);
            saseek.setOnSeekBarChangeListener(null);

            // Loads the touched cutout's own filter values while no listener is attached, so the
            // programmatic setProgress calls reach no handler.
            coseek.setProgress(((FilterImageview) view).getCoSeekVal());
            brseek.setProgress(((FilterImageview) view).getBrSeekVal());
            saseek.setProgress(((FilterImageview) view).getSaSeekVal());

            coseek.setOnSeekBarChangeListener(this);
            brseek.setOnSeekBarChangeListener(this);
            saseek.setOnSeekBarChangeListener(this);

            seekbar_layout.setVisibility(View.VISIBLE);
            seekbar_layout.startAnimation(animSlideUp);

            btn_delete.startAnimation(zoomOutScale);
            btn_flip.startAnimation(zoomOutScale);

            // From here on, delete, flip and the seekbars act on this view.
            imageFocused = view;

            seekbar_layout.setVisibility(View.VISIBLE);
            seekbar_layout.startAnimation(animSlideUp);
        }

        // Selecting a cutout closes the resource panel to free the screen.
        if (res_container.getVisibility() == View.VISIBLE)
            hideResContainer();
        focusedView = null;
    }

    @Override
    public void onTouchUpCallback(View view) {

    }

    @Override
    public void onTouchUp(View view) {

    }

    /**
     * A touch starting on a different view clears every sticker border and makes that view the
     * focused one. The cutout controls and filter bar are hidden in every case.
     */
    @Override
    public void onTouchDown(View view) {
        if (view != focusedView) {
            removeImageViewControll();
            focusedView = view;
        }

        btn_delete.setVisibility(View.GONE);
        btn_flip.setVisibility(View.GONE);
        if (seekbar_layout.getVisibility() == View.VISIBLE) {
            seekbar_layout.setVisibility(View.GONE);
            seekbar_layout.startAnimation(animSlideDown);
        }
    }

    /**
     * Turns off the border of every ResizableStickerView child. Other children, such as
     * FilterImageview cutouts, are left unchanged.
     */
    public void removeImageViewControll() {
        int count = txt_sticker_rel.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = txt_sticker_rel.getChildAt(i);
            if (view instanceof ResizableStickerView)
                ((ResizableStickerView) view).setBorderVisibility(false);
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onEdit(View view, Uri uri) {

    }

    /**
     * Writes the bitmap as a JPEG named by the current second into Glob.app_name under external
     * storage. Two saves within the same second get the same name, and the later one overwrites
     * the earlier. It returns false when the JPEG could not be written.
     */
    private boolean saveImage(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");

        File externalStorageDir = Environment.getExternalStorageDirectory();
        // If mkdirs fails, the FileOutputStream below throws and the method returns false.
        File myDir = new File(externalStorageDir.getAbsolutePath() + "/" + Glob.app_name);
        myDir.mkdirs();
        // The name follows the pattern yyyyMMdd_HHmmss plus ".jpeg", so it is unique only to the
        // second.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fname = s.format(new Date()) + ".jpeg";
        File file = new File(myDir, fname);

        String path = externalStorageDir.getAbsolutePath() + "/" + Glob.app_name + "/" + fname;

        // Glob._url is set before the write, so it holds this path even if the write then fails.
        Glob._url = path;
        Log.e("cache uri=", path);
        try (OutputStream out = new FileOutputStream(file)) {

            // Quality 100. A false return from compress becomes an exception, so the method
            // returns false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                throw new IOException("JPEG not written");

            out.flush();
            out.close();

            // Asks the media scanner by broadcast to index the new file, in addition to the
            // scanFile call below.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

            // The scan completes asynchronously. Glob._url and Glob.scannedUri are updated only
            // when onScanCompleted runs, which can be after this method returns.
            MediaScannerConnection.scanFile(EditNewActivity.this, new String[]{Glob._url}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Glob._url = path;
                    Glob.scannedUri = uri;
                }
            });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Captures rel and publishes the bitmap through Glob for ShareActivity. It then saves the
     * bitmap, starts ShareActivity, shows the interstitial if one has loaded, and closes this
     * screen. If the save fails, a toast says so and the editor stays open.
     */
    private void create_Save_Image() {
        Log.v("TAG", "saveImageInCache is called");

        // If rel has no visible pixel, CropBitmapTransparency returns null. Then compress throws
        // inside saveImage's try, and the save reports failure.
        Glob.finalEditedBitmapImage3 = getMainFrameBitmap(rel);
        if (!saveImage(Glob.finalEditedBitmapImage3)) {
            Toast.makeText(EditNewActivity.this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // ShareActivity starts first, the interstitial shows over it if one is loaded, and finish
        // removes the editor from the back stack.
        startActivity(new Intent(EditNewActivity.this, ShareActivity.class));
        showAdmobInterstitial();
        finish();
    }

    private Bitmap getMainFrameBitmap(View v) {
        // Needs v to be laid out with a size above zero, because createBitmap throws for a width
        // or height of 0.
        Bitmap singleImage = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(singleImage);
        v.draw(canvas);
        return CropBitmapTransparency(singleImage);
    }

    /**
     * Finds the bounding box of every pixel with alpha above 0 and returns that region, or null
     * when every pixel is fully transparent. For example, on a 10 x 10 image with opaque pixels
     * only at (2,3) and (5,7), it returns the 4 x 5 region starting at (2,3).
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        // The minimums start at the size and the maximums at -1, so the first visible pixel sets
        // all four bounds.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // The top byte of the ARGB int is the alpha. The mask undoes the sign extension of
                // the shift.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // No visible pixel was found, so the maximums are still below the minimums.
        if ((maxX < minX) || (maxY < minY))
            return null;
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }
}
