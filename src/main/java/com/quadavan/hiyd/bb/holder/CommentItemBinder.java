/*
 * Binds a Comment into a list row showing the nick, a circle-cropped avatar loaded with Glide, the
 * creation time and the text.
 */
package com.quadavan.hiyd.bb.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.Comment;

import me.drakeet.multitype.ItemViewBinder;

public class CommentItemBinder extends ItemViewBinder<Comment, CommentItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.bb_item_detail_comment, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Comment item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView head;
        ImageView more;
        TextView name;
        TextView time;
        TextView text;
        TextView floor;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the click listener for the whole row.
            itemView.setOnClickListener(this);
            head = (ImageView) itemView.findViewById(R.id.head);
            more = (ImageView) itemView.findViewById(R.id.more);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            text = (TextView) itemView.findViewById(R.id.text);
            floor = (TextView) itemView.findViewById(R.id.floor);
        }

        void bind(Comment item) {
            name.setText(item.nick);
            // Glide.with(itemView) ties the image load to this view, so a recycled row gets its
            // new avatar rather than the old one.
            Glide.with(itemView).load(item.head).apply(RequestOptions.circleCropTransform()).into(head);


            // The floor text is reset on every bind, so a recycled row never keeps a value from a
            // previous comment.
            floor.setText("");
            time.setText(item.createTime);
            text.setText(item.content);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
