/*
 * Shows photo URIs as thumbnails that open a zoom screen when tapped and can be removed with a
 * delete icon. On delete, the adapter reads an optional docId from the URI into deletedDocIds,
 * removes the URI from photoUris, updates the RecyclerView and then calls the optional listener.
 * Both lists are stored as passed in, without copying, so the caller sees every removal and every
 * recorded id.
 */
package com.vellario.gttax.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.uploadInvoice.PhotoZoomActivity;
import com.vellario.gttax.utils.img.ImageLoader;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Uri> photoUris;
    /**
     * Delete taps only add to this list; a URI without a docId marker adds nothing.
     */
    private List<String> deletedDocIds;

    public PhotoAdapter(Context context, List<Uri> photoUris, List<String> deletedDocIds) {
        this.context = context;
        this.photoUris = photoUris;
        this.deletedDocIds = deletedDocIds;
    }

    /**
     * Optional; while it is null, deletion still updates the list and the view.
     */
    private OnPhotoDeletedListener listener;

    public void setOnPhotoDeletedListener(OnPhotoDeletedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_upload_photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        // The same default drawable is shown while loading and when loading fails.
        ImageLoader.with(context)
                .load(photoUris.get(position))
                .placeholder(R.drawable.default_photo)
                .error(R.drawable.default_photo)
                .centerCrop()
                .into(viewHolder.photoView);

        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoZoomActivity.class);
                // The Uri is passed as a Parcelable extra under the key "PhotoUri".
                intent.putExtra("PhotoUri", photoUris.get(position));
                context.startActivity(intent);
            }
        });

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String photoUri = photoUris.get(position).toString();
                String[] splits = photoUri.split("\\?docId=");
                if (splits.length > 1) {
                    deletedDocIds.add(splits[1]);
                }

                // The URI string is read first because it comes from the entry that this line
                // removes.
                photoUris.remove(position);
                notifyItemRemoved(position);
                // If 3 photos are shown and index 1 is deleted, the new size is 2 and rows 1..1
                // are rebound. If the last row is deleted, position equals the new size and
                // nothing lies below it.
                if (position != photoUris.size()) { // 删除后的item下方所有item的位置序号需要更新
                    notifyItemRangeChanged(position, photoUris.size() - position);
                }
                if (listener != null) { // 通知更新界面展示
                    listener.onPhotoDeleted();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoUris.size();
    }

    /**
     * Each holder finds the thumbnail and delete icons once, so binds do not search the layout
     * again.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView, deleteView;

        private PhotoViewHolder(View v) {
            super(v);
            initViews();
        }

        private void initViews() {
            photoView = itemView.findViewById(R.id.photoIV);
            deleteView = itemView.findViewById(R.id.deleteIV);
        }
    }

    public interface OnPhotoDeletedListener {
        /**
         * 监听 照片被删除
         */
        void onPhotoDeleted();
    }
}
