/*
 * Displays announcement images in a RecyclerView. setAnnouncementUrl appends one image URL at a
 * time and refreshes the list. Each bound row loads its URL into an ImageView with Glide and clips
 * the image to a rounded rectangle. The list starts empty, so nothing shows until the first URL is
 * added.
 */
package com.fenranix.auth.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Outline;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenranix.auth.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListAdapter extends RecyclerView.Adapter<AnnouncementListAdapter.ViewHolder> {

    /**
     * Image URLs in display order; duplicates are kept, and a row's position is its index into
     * this list.
     */
    private List<String> announcementUrl;
    private Activity activity;

    public AnnouncementListAdapter(Activity activity){
        this.activity = activity;
        announcementUrl = new ArrayList<>();
    }

    /**
     * 新增一則公告
     * @param url 公告連結
     */
    public void setAnnouncementUrl(String url){
        // Each call refreshes every row, not just the new one.
        announcementUrl.add(url);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return announcementUrl.size();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.announcement_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Glide is tied to the activity's lifecycle, so loads stop when that activity is
        // destroyed.
        Glide.with(activity).load(announcementUrl.get(position)).into(holder.announcement);
        setCornerRadius(holder.announcement);
    }

    /**
     * 圖片圓角功能
     */
    private void setCornerRadius(ImageView imageView){
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size, so the corners keep a
                // 30-pixel radius whatever size the image view takes.
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),30);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView announcement;

        public ViewHolder(View itemView) {
            super(itemView);
            announcement = itemView.findViewById(R.id.iv_announcement);
        }
    }
}
