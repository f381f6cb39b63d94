package com.quadavan.hiyd.mall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.library.util.UIUtils;

public class ShareDialog extends Dialog {
    ShareInfo shareInfo;
    View.OnClickListener clickListener;

    public ShareDialog(Context context, ShareInfo shareInfo, View.OnClickListener clickListener) {
        super(context, R.style.BaseDialog);
        this.shareInfo = shareInfo;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_share);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
                if(clickListener != null)clickListener.onClick(v);
            }
        });
        TextView title = findViewById(R.id.title);
        TextView price = findViewById(R.id.price);
        ImageView image = findViewById(R.id.image);
        if(shareInfo != null){
            if(shareInfo.content != null){
                title.setText(shareInfo.content.goods_name);
                price.setText(String.format("%.2f",shareInfo.content.price));
            }
            CornerTransform cornerTransformTop = new CornerTransform(image.getContext(), UIUtils.dip2px(10.0F));
            cornerTransformTop.setExceptCorner(false,false,true,true);
            Glide.with(image).load(shareInfo.share_img).apply(RequestOptions.bitmapTransform(cornerTransformTop)).into(image);
        }
    }
}
