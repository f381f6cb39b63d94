/*
 * List dialog offering actions on one post: a report entry always, and a delete entry when the
 * constructor's flag is set. Tapping a row dismisses the dialog and calls the static report or
 * delete method, chosen by matching the row's label. Both methods post a form request carrying the
 * post id through OKHttp. delete shows a progress dialog while it runs and, on code 0, passes the
 * id to a DeleteCallBack, which the row click uses to post a PostDeleteEvent on the default
 * EventBus. The static methods can be called without the dialog.
 */
package com.quadavan.hiyd.social.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.ListDialog;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.CommentResult;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OptionListDialog extends ListDialog {
    /**
     * Labels in display order; the row position indexes this list and the click handler compares
     * these exact strings, so labels and checks must change together.
     */
    private ArrayList<String> options = new ArrayList<>();
    private long postId;
    private DeleteCallBack deleteCallBack;
    public OptionListDialog(@NonNull Context context, long postId, boolean delete) {
        super(context);
        this.postId = postId;
        options.add("举报");
        if (delete) {
            options.add("删除");
        }
        // The adapter reads options, so it is set after the list is filled.
        setListAdapter(new ListAdapter());
    }

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    private class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_option_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            viewHolder.bindData();
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }

        public void bindData() {
            // getAdapterPosition gives the row's current index into options.
            textView.setText(options.get(getAdapterPosition()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (options.get(getAdapterPosition()).equals("举报")) {
                // The dialog is dismissed before the request starts, so it is already gone while
                // the request runs.
                dismiss();
                report(getContext(), postId);
            } else if (options.get(getAdapterPosition()).equals("删除")) {
                dismiss();
                delete(getContext(), postId, new DeleteCallBack() {
                    @Override
                    public void onDeleted(long postId) {
                        // Posting an event rather than calling a screen directly lets any EventBus
                        // subscriber react to the deletion.
                        EventBus.getDefault().post(new PostDeleteEvent(postId));
                    }
                });
            }
        }
    }

    public static void report(Context context, long postId) {
        // A null context returns before any request is built.
        if (context == null) {
            return;
        }
        String url = HiApplication.DOMAIN + "/feedbackReport/add.do";
        // The post id is sent as bid, along with fixed type and reasonType values.
        RequestBody requestBody = new FormBody.Builder().add("bid", String.valueOf(postId)).add("type", "1")
                .add("reasonType", "0").build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OKHttp okHttp = new OKHttp.Builder(context).cacheType(0).build();

        okHttp.enqueue(request, new ResponseCallback<CommentResult>() {
            @Override
            public void onResponse(int code, CommentResult data) throws Exception {
                // The toast uses the captured context and does not read code.
                Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void delete(Context context, long postId, DeleteCallBack callBack) {
        if (context == null) {
            return;
        }
        // Shown before the request is queued; a null context has already returned without showing
        // it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍候...");
        progressDialog.show();
        String url = HiApplication.DOMAIN + "/post/deleteByMine.do";
        RequestBody requestBody = new FormBody.Builder().add("postId", String.valueOf(postId)).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OKHttp okHttp = new OKHttp.Builder(context).cacheType(0).build();

        okHttp.enqueue(request, new ResponseCallback<CommentResult>() {
            @Override
            public void onResponse(int code, CommentResult data) throws Exception {
                // Only code 0 counts as deleted; other codes skip the callback.
                if (code == 0) {
                    callBack.onDeleted(postId);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissal sits in onFinish rather than onResponse, so it does not depend on code
                // being 0; the isShowing check skips a dialog that is already closed.
                if (progressDialog != null  && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
           }
        });
    }

    /**
     * Receives the deleted post's id once the server returns code 0.
     */
    public interface DeleteCallBack{
        void onDeleted(long postId);
    }
}
