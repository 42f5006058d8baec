/*
 * Backs a list widget with image URLs: count and item come straight from the urls list, the
 * position serves as the id, and getView loads the URL at each position into an ImageView with
 * Glide.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> urls;

    public ImageAdapter(Context context, ArrayList<String> urls) {
        this.urls = urls;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row with no parent and binds only the image; Glide shows the
        // placeholder drawable until the URL loads.
        convertView = inflater.inflate(R.layout.ay4, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.igl);
        Glide.with(context).load(urls.get(position)).placeholder(R.drawable.aay).into(imageView);
        return convertView;
    }
}
