/*
 * RecyclerView adapter that shows each cutout URI as a square 80 dp thumbnail and reports taps.
 * onBindViewHolder decodes the picture through ImageUtils.getResampleImageBitmap with the
 * thumbnail side as the width limit. It then sets a click listener that looks up the holder's
 * position at tap time, so the reported position and URI match the data as it is when the tap
 * happens.
 */
package teltara.cutpastephoto.autobgchanger.adaptersss;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import teltara.cutpastephoto.autobgchanger.ImageUtils;

/**
 * Thumbnails of the cutout files; a tap reports the item's position and URI.
 */
public class CutoutResAdapter extends RecyclerView.Adapter<CutoutResAdapter.Holder> {

    public interface OnItemClickListener {
        void onImageClick(int pos, Uri uri);
    }

    private final Context context;
    private final List<Uri> uris;
    private final int size;
    private OnItemClickListener listener;

    public CutoutResAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
        // Thumbnail side in pixels, also used as the decode width limit. A 640 px wide picture at
        // 80 is sampled by 8 down to 80 px, while a 60 px one is decoded whole.
        size = ImageUtils.dpToPx(context, 80);
    }

    public void setListner(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 10, size / 10, size / 10, size / 10);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        try {
            // Data that is no picture decodes to null and leaves the item blank; an unreadable
            // file lands in the catch below.
            holder.image.setImageBitmap(ImageUtils.getResampleImageBitmap(uris.get(position), context, size));
        } catch (IOException e) {
            e.printStackTrace();
            // Clears the picture so a recycled holder does not keep another item's thumbnail.
            holder.image.setImageBitmap(null);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder no longer maps to an item, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION)
                    listener.onImageClick(pos, uris.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
