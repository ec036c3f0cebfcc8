/*
 * Feeds the dashboard's GridView. Position i pairs titles[i] with imageId[i], and the count comes
 * from titles alone, so imageId must be at least as long as titles. Views are reused through
 * convertView, and every call rewrites both the label and the picture, so a recycled tile never
 * keeps another position's content.
 */
package com.renvotor.sfs.renvotor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** The dashboard's tiles: each a picture over its label. */
public class CustomGrid extends BaseAdapter {
    private final Context mContext;
    private final String[] titles;
    private final int[] imageId;

    public CustomGrid(Context c, String[] titles, int[] imageId) {
        mContext = c;
        this.titles = titles;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        if (grid == null) {
            // The view is inflated against the parent for its layout params but not attached,
            // since the GridView adds the returned view itself.
            grid = LayoutInflater.from(mContext).inflate(R.layout.grid_single, parent, false);
        }
        ((TextView) grid.findViewById(R.id.grid_text)).setText(titles[position]);
        ((ImageView) grid.findViewById(R.id.grid_image)).setImageResource(imageId[position]);
        return grid;
    }
}
