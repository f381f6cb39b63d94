/*
 * Builds a list of filter previews for one image. onAfterViews gets a small source bitmap, either
 * decoded from url at 200x200 or scaled from CropBitmap.bitmap to 200 px wide, and passes it to
 * getPreview. getPreview renders the bitmap once per TITLES entry through the matching InstaFilter
 * in an off-screen buffer, writes each result as a JPEG into the filter directory and records its
 * path in preBitmapUrls. The adapter is built once five previews exist and is refreshed after the
 * loop. Clicking an item moves the selection overlay via filterPosition and reports the index to
 * an activity implementing OnItemSelected.
 */
package com.quadavan.hiyd.photo.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.CropBitmap;
import com.quadavan.hiyd.photo.filter.FilterHelper;
import com.quadavan.hiyd.photo.filter.InstaFilter;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class FilterFragment extends BaseLazyFragment {

  /**
   * The host activity implements this to learn the chosen index, which is the same index
   * getPreview passed to FilterHelper.getFilter.
   */
  public interface OnItemSelected{
    void onFilterSelected(int filter);
  }

  String url;
  int rotation;
  int scaleType;
  RecyclerView recyclerView;
  ProgressBar progressBar;
  int filterPosition;
  private final int[] TITLES = new int[]{
    R.string.filter_normal,
    R.string.filter_amaro,
    R.string.filter_rise,
    R.string.filter_hudson,
    R.string.filter_xproii,
    R.string.filter_sierra,
    R.string.filter_lomo,
    R.string.filter_earlybird,
    R.string.filter_sutro,
    R.string.filter_toaster,
    R.string.filter_brannan,
    R.string.filter_inkwell,
    R.string.filter_walden,
    R.string.filter_hefe,
    R.string.filter_valencia,
    R.string.filter_nashville,
    R.string.filter_1977,
    R.string.filter_lordkelvin};
  private String[] preBitmapUrls;

  @Override
  protected void onLazyLoad() {

  }

  void onAfterViews() {
    Bitmap bitmap = null;
    try {
      // The url branch wins when set; with neither source available, bitmap stays null and no
      // previews are made.
      if (!TextUtils.isEmpty(url)) {
        // submit(...).get() blocks until Glide has decoded the file, so this call must not run on
        // the main thread.
        bitmap =  Glide.with(this).asBitmap().load("file://"+url).submit(200, 200).get();
      } else if (CropBitmap.bitmap != null && !CropBitmap.bitmap.isRecycled()) {
        // Scales to a width of 200 and keeps the aspect ratio: a 1000x800 crop gives p = 0.2 and a
        // 200x160 bitmap.
        float p = 200f /CropBitmap.bitmap.getWidth();
        bitmap = Bitmap.createScaledBitmap(CropBitmap.bitmap,
          Math.round(CropBitmap.bitmap.getWidth() * p),
          Math.round(CropBitmap.bitmap.getHeight() * p),true);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }

    if (bitmap != null){
      getPreview(bitmap);
    }
  }

  void getPreview(Bitmap bitmap) {
    if (bitmap == null) return;

    FragmentActivity context = getActivity();
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    // One slot per title; a slot stays null until its preview is written, and remains null if the
    // loop aborts early.
    preBitmapUrls = new String[TITLES.length];
    File file = FileUtils.getFileDir(context, "filter");
    // One timestamp is shared by the whole run, so its files share a prefix and differ only by
    // index, e.g. <time>-3.jpg for the fourth filter.
    long time = System.currentTimeMillis();

    try {
      for (int i = 0; i < TITLES.length; i++) {
        // The loop index doubles as the filter id, which ties each TITLES entry and list position
        // to one filter.
        InstaFilter filter = FilterHelper.getFilter(context, i);
        GPUImageRenderer mGPUImageRenderer = new GPUImageRenderer(filter);
        mGPUImageRenderer.setRotation(Rotation.fromInt(rotation));
        mGPUImageRenderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer buffer = new PixelBuffer(w, h);
        buffer.setRenderer(mGPUImageRenderer);
        mGPUImageRenderer.setImageBitmap(bitmap, false);

        Bitmap bmp = buffer.getBitmap();

        File f = new File(file, time + "-" + i + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
          bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        preBitmapUrls[i] = f.getAbsolutePath();

        // Each pass frees its output bitmap, renderer image, buffer and filter before the next
        // pass, so only one filter's resources are held at a time.
        bmp.recycle();
        mGPUImageRenderer.deleteImage();
        buffer.destroy();
        filter.onDestroy();

        // show the list as soon as the first previews are ready
        if (i == 4){
          // Only the first five previews exist at this point; the rest are filled in and refreshed
          // by refreshFilterPreviews.
          initAdapter();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The source bitmap is recycled only here, after every filter has used it or the loop has
    // stopped.
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    refreshFilterPreviews();
  }

  void initAdapter() {
    if (recyclerView == null) return;
    WrapAdapter adapter = new WrapAdapter(
      new RecyclerView.Adapter<PreViewHolder>() {
        @Override
        public PreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          return new PreViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_preview, parent, false)
          );
        }

        @Override
        public void onBindViewHolder(PreViewHolder holder, int position) {
          Glide.with(holder.itemView).load("file://" + preBitmapUrls[position]).into(holder.image);
          // Only the item at filterPosition shows its overlay, so rebinding the old selection
          // hides it.
          holder.overlay.setVisibility(position == filterPosition ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
          return preBitmapUrls.length;
        }
      });
    adapter.setOnItemClickListener(recyclerView, new OnItemClickListener(){

      @Override
      public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // Rebinds the previously selected item so its overlay is hidden, then marks the clicked
        // holder directly without waiting for a rebind.
        if (recyclerView.getAdapter() != null)
          recyclerView.getAdapter().notifyItemChanged(filterPosition);
        filterPosition = position;
        ((PreViewHolder)holder).overlay.setVisibility(View.VISIBLE);

        if (getActivity() != null && getActivity() instanceof OnItemSelected)
          ((OnItemSelected)getActivity()).onFilterSelected(position);
      }

    });
    recyclerView.setAdapter(adapter);
    // With no item animator, notifyItemChanged rebinds the item without a change animation.
    recyclerView.setItemAnimator(null);
    progressBar.setVisibility(View.GONE);
  }

  void refreshFilterPreviews() {
    if (recyclerView != null && recyclerView.getAdapter() != null) {
      // Rebinds from position 4 to the end; with 18 titles this covers 14 items, positions 4
      // through 17.
      recyclerView.getAdapter().notifyItemRangeChanged(4, recyclerView.getAdapter().getItemCount() - 4);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (recyclerView != null) {
      // Detaching the adapter lets the RecyclerView release it and its click listener.
      recyclerView.setAdapter(null);
    }
  }

  private void clearFile() {
    if (getActivity() != null) {
      FileUtils.delAllFile(FileUtils.getFileDir(getActivity(), "filter").getAbsolutePath());
    }
  }

  private static class PreViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    View overlay;

    public PreViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.image);
      overlay = itemView.findViewById(R.id.select_overlay);
    }
  }


}
