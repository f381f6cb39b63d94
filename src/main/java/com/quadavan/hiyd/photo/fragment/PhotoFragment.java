/*
 * Lets the user pick a photo or video from the device's media albums, preview it in a crop view
 * above a scrolling grid, and then either return a cropped JPEG file to the calling activity or
 * pass a cropped bitmap on to the edit screen. Loading starts in onLazyLoad: loadAlbum fills
 * albumModels and builds the spinner, and the spinner's selection calls loadPhoto, which fills
 * photoModels and rebuilds the grid. The first grid item is shown in the crop view at once. Each
 * tap replaces it, moves the selection overlay and scrolls the tapped cell up to just below the
 * crop area. The view fields and the select, labels and social flags are assigned in
 * PhotoFragment_ before onAfterViews runs.
 */
package com.quadavan.hiyd.photo.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.CropBitmap;
import com.quadavan.hiyd.photo.EditActivity_;
import com.quadavan.hiyd.photo.controller.AlbumController;
import com.quadavan.hiyd.photo.model.AlbumModel;
import com.quadavan.hiyd.photo.model.PhotoModel;
import com.quadavan.hiyd.photo.view.CropImageViewLayout;
import com.quadavan.hiyd.photo.view.EditImageView;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.UIUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoFragment extends BaseLazyFragment {
    ViewGroup appBarLayout;
    CropImageViewLayout cropLayout;
    EditImageView editImageView;
    RecyclerView recyclerView;
    Spinner albumSpinner;
    ArrayList<PhotoModel> photoModels;
    ArrayList<AlbumModel> albumModels;
    /**
     * When true, nextBtn writes the crop to a file and returns its path to the calling activity;
     * when false, it hands a bitmap to the edit screen.
     */
    boolean select;
    /**
     * Given to editImageView for still images when non-empty; being non-null also sets the shareTo
     * extra.
     */
    ArrayList<String> labels;
    boolean social;

    private AlbumController albumController;

    /**
     * Together these give the offset where the grid content begins, the app bar's minimum height
     * plus the crop area height, and both are set in onAfterViews.
     */
    int minHeight;
    int headViewHeight;

    void onAfterViews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        minHeight = ViewCompat.getMinimumHeight(appBarLayout);
        // The crop area is a square whose side is the shorter screen dimension, e.g. 1080 for a
        // 1080 x 2340 display in either orientation.
        headViewHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        albumController = new AlbumController(getActivity());
    }

    /**
     * The view's tag works as a busy flag, so repeated taps do nothing until it is cleared; it is
     * cleared when cropping fails here or when the fragment resumes.
     */
    void nextBtn(View view) {

        if (view.getTag() != null) return;

        view.setTag("build");

        if (select) {
            // Within this branch the file gets a .jpg name and JPEG compression, and the
            // millisecond timestamp gives each output its own name in the temp folder.
            File outputFile = new File(FileUtils.getFileDir(view.getContext(), "temp", true), "" + System.currentTimeMillis() + (select ? ".jpg" : ".webp"));
            String path = cropLayout.cropImage(outputFile, 1080, select ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.WEBP);
            // A null path means no file was written, so the busy tag is cleared to allow another
            // tap.
            if (path == null) {
                view.setTag(null);
                return;
            }
            Activity actvity = this.getActivity();
            // With no activity attached there is nothing to return the result to, and the busy tag
            // stays set.
            if (actvity == null) return;
            Intent intent = new Intent();
            intent.putExtra("file", path);
            actvity.setResult(Activity.RESULT_OK, intent);
            actvity.finish();
        } else {
            // The cropped bitmap is left in the static CropBitmap.bitmap field instead of being
            // put in the intent; only the flags travel as extras.
            CropBitmap.bitmap = cropLayout.cropImage(1080);
            if (CropBitmap.bitmap == null) {
                view.setTag(null);
                return;
            }
            // shareTo is true whenever labels were supplied, even as an empty list.
            EditActivity_.intent(this).social(social).extra("shareTo", labels == null ? false : true).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
        }
    }

    /**
     * An empty name or the literal label tested here loads the controller's full current list; any
     * other name loads only that album. Either result is copied into a new list before the grid is
     * rebuilt.
     */
    void loadPhoto(String album) {

        if (TextUtils.isEmpty(album) || (!TextUtils.isEmpty(album) && "最近照片".equals(album))) {
            photoModels = new ArrayList<>(albumController.getCurrentAll());
        } else {
            photoModels = new ArrayList<>(albumController.getAlbum(album));
        }
        updatePhotoList();
    }

    /**
     * Setting the spinner adapter makes the spinner select an entry, which in turn calls loadPhoto
     * for that album.
     */
    void loadAlbum() {
        albumModels = new ArrayList<>(albumController.getAlbums());
        updateAlbumList();
    }

    void updateAlbumList() {
        albumSpinner.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Null-safe so the spinner can be bound before any albums have been loaded.
                return albumModels == null ? 0 : albumModels.size();
            }

            @Override
            public Object getItem(int i) {
                return albumModels.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows only the album name, and convertView is not reused.
                TextView textView = new TextView(parent.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setSingleLine();
                textView.setText(albumModels.get(position).name);
                int p = UIUtils.dip2px(8);
                textView.setPadding(p, p, p, p);
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_album, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView num = (TextView) view.findViewById(R.id.num);
                AlbumModel albumModel = (AlbumModel) getItem(position);
                // The album id is appended to the external images URI, so it is treated as a
                // MediaStore image id whose picture Glide loads as the album cover.
                Glide.with(imageView).load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumModel.id)).into(imageView);
                name.setText(albumModel.name);
                num.setText(String.valueOf(albumModel.count));
                return view;
            }
        });

        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes albumModels directly, the same way getItem does.
                AlbumModel albumModel = albumModels.get(i);
                if (albumModel != null) {
                    loadPhoto(albumModel.name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Grid position of the selected cell. Its overlay is shown on bind and hidden when another
     * cell is tapped, and it starts at 0 to match the automatic selection of the first photo.
     */
    int clickPosition;

    void updatePhotoList() {
        WrapAdapter wrapAdapter = new WrapAdapter(new RecyclerView.Adapter<ImageViewHolder>() {
            @Override
            public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_image, parent, false);
                // Positions 0 to 3 get view type 1, whose extra top padding of headViewHeight +
                // minHeight pushes those cells below the app bar and crop area, e.g. 1080 + 150 =
                // 1230 pixels; cells from position 4 keep normal padding.
                if (viewType == 1) {
                    convertView.setPadding(convertView.getPaddingLeft(), headViewHeight + minHeight + convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
                }
                return new ImageViewHolder(convertView);
            }

            @Override
            public void onBindViewHolder(ImageViewHolder holder, int position) {
                PhotoModel photoModel = photoModels.get(position);
                Glide.with(holder.imageView).load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoModel.id)).into(holder.imageView);
                // The overlay follows clickPosition on every bind, so a recycled cell shows the
                // right state when it scrolls back.
                holder.overlay.setVisibility(position == clickPosition ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public int getItemCount() {
                return photoModels == null ? 0 : photoModels.size();
            }

            @Override
            public int getItemViewType(int position) {
                if (position > 3) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.setHasFixedSize(true);

        // Shows the first photo in the crop view right away; photoModels must be non-null here,
        // and loadPhoto assigns it before calling this method.
        if (!photoModels.isEmpty()) {
            itemClick(0);
        }

        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position, long id, RecyclerView.ViewHolder holder) {
                // The previous cell's holder is null when that cell is off-screen, and its overlay
                // is then corrected on its next bind.
                ImageViewHolder oldHolder = (ImageViewHolder) parent.findViewHolderForLayoutPosition(clickPosition);
                if (oldHolder != null) {
                    oldHolder.overlay.setVisibility(View.INVISIBLE);
                }
                clickPosition = position;
                itemClick(position);
                ((ImageViewHolder) holder).overlay.setVisibility(View.VISIBLE);
                // Slides the app bar fully back into view if it was scrolled partly away.
                if (ViewCompat.getTranslationY(appBarLayout) != 0) {
                    ViewCompat.animate(appBarLayout).translationY(0).setDuration(300).start();
                }
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Each animation frame scrolls the tapped position to a growing offset until its
                // top reaches the grid content start under the crop area, e.g. from a top of 400
                // to 1230 over 300 ms.
                int top = itemView.getTop();
                if (top != (headViewHeight + minHeight)) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(top, headViewHeight + minHeight);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            layoutManager.scrollToPositionWithOffset(position, value);
                        }
                    });
                    valueAnimator.start();
                }
            }
        });
    }

    /**
     * A file counts as video only by a .mp4 suffix on its original path and is loaded from a file
     * URI. Anything else loads as a MediaStore image by id, after the labels are given to
     * editImageView when there are any. position must lie within photoModels.
     */
    private void itemClick(int position) {
        PhotoModel photoModel = photoModels.get(position);
        if (photoModel.originalPath.endsWith(".mp4")) {
            cropLayout.setVideo("file://" + photoModel.originalPath);
        } else {
            if (labels != null && !labels.isEmpty()) {
                editImageView.setData(labels);
            }
            cropLayout.setImage(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoModel.id));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the busy tag set by nextBtn, so the button works again once the fragment is back
        // in the foreground.
        if (nextBtn != null) {
            nextBtn.setTag(null);
        }
    }

    /**
     * Holds one grid cell's thumbnail and its selection overlay.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View overlay;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            overlay = itemView.findViewById(R.id.select_overlay);
        }
    }

    /**
     * The Next button view, also kept so onResume can clear its busy tag.
     */
    View nextBtn;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover view fields that were never set or have already been cleared.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (cropLayout != null) {
            cropLayout.destory();
        }
    }

    @Override
    protected void onLazyLoad() {
        loadAlbum();
    }
}
