/*
 * Lists twelve mark images and reports the drawable resource of the tapped one to the host
 * activity. The adapter is built when onLazyLoad runs, using the recyclerView and progressBar
 * fields set by the subclass, and it keeps no selection state.
 */
package com.quadavan.hiyd.photo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;

public class MarkFragment extends BaseLazyFragment {

  /**
   * The host activity implements this to receive the tapped mark's resource id, not its position.
   */
  public interface OnItemSelected{
    void onSelected(int res);
  }

  RecyclerView recyclerView;
  ProgressBar progressBar;

  final int[] marks = new int[]{
    R.mipmap.mark_1,
    R.mipmap.mark_2,
    R.mipmap.mark_3,
    R.mipmap.mark_4,
    R.mipmap.mark_5,
    R.mipmap.mark_6,
    R.mipmap.mark_7,
    R.mipmap.mark_8,
    R.mipmap.mark_9,
    R.mipmap.mark_10,
    R.mipmap.mark_11,
    R.mipmap.mark_12};

  @Override
  protected void onLazyLoad() {
    // The list is built only here; if recyclerView is still null at this point, the guard in
    // initAdapter returns and no list appears.
    initAdapter();
  }

  void initAdapter() {
    if (recyclerView == null) return;
    WrapAdapter adapter = new WrapAdapter(new RecyclerView.Adapter<ViewHolder>() {
      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_mark, parent, false)
        );
      }

      @Override
      public void onBindViewHolder(ViewHolder holder, int position) {
        // Any failure to set the image is swallowed, which leaves that item blank instead of
        // breaking the bind.
        try {
          holder.image.setImageResource(marks[position]);
        } catch (Throwable ignored) { }
      }

      @Override
      public int getItemCount() {
        return marks.length;
      }
    });
    adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {

      @Override
      public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // Passes marks[position], so position 0 sends R.mipmap.mark_1.
        if (getActivity() != null && getActivity() instanceof OnItemSelected){
          ((OnItemSelected)getActivity()).onSelected(marks[position]);
        }
      }

    });
    recyclerView.setAdapter(adapter);
    progressBar.setVisibility(View.GONE);
  }

  private static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView image;

    public ViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.image);
    }
  }


}
