package com.evsanix.qhlxx.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;

import java.util.List;

/**
 * One row of the Baidu content list (kept as the row view's tag). It shows the item's title,
 * author and time and its pictures; showing an item reports its impression, and a tap on the row
 * opens the item's landing page through the SDK and then runs the action.
 */
public abstract class AbstractViewHolder {
    protected final View itemView;
    private final TextView titleTv;
    private final TextView authorTv;
    private final TextView timeTv;
    private IBasicCPUData data;
    private HolderAction action;
    private int placeholderRes;

    public AbstractViewHolder(View itemView) {
        this.itemView = itemView;
        titleTv = itemView.findViewById(R.id.bdnews_title);
        authorTv = itemView.findViewById(R.id.bdnews_author);
        timeTv = itemView.findViewById(R.id.bdnews_time);
        itemView.setOnClickListener(this::onItemClick);
    }

    public void bind(IBasicCPUData data, int position) {
        this.data = data;
        titleTv.setText(data.getTitle());
        authorTv.setText(data.getAuthor());
        timeTv.setText(data.getUpdateTime());
        bindImages(data);
        data.onImpression(itemView);
    }

    /**
     * A title size in sp above 0 replaces the layout's; a drawable id other than 0 shows in the
     * pictures while they load.
     */
    public void bindExtra(int titleSizeSp, int placeholderRes) {
        if (titleSizeSp > 0) {
            titleTv.setTextSize(titleSizeSp);
        }
        if (placeholderRes != this.placeholderRes) {
            this.placeholderRes = placeholderRes;
            if (data != null) {
                bindImages(data);
            }
        }
    }

    public void setAction(HolderAction action) {
        this.action = action;
    }

    protected abstract void bindImages(IBasicCPUData data);

    protected void loadImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    protected static String first(List<String> urls) {
        return urls != null && !urls.isEmpty() ? urls.get(0) : null;
    }

    private void onItemClick(View view) {
        if (data == null) {
            return;
        }
        data.handleClick(view);
        if (action != null) {
            action.onAction();
        }
    }

    /** Runs after a tap on the row has opened the item. */
    public interface HolderAction {
        void onAction();
    }
}
