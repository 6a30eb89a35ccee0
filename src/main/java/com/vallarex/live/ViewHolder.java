/*
 * Holds a list row's image and text views so that the adapter can reach them again without
 * searching.
 */
package com.vallarex.live;

import android.widget.ImageView;
import android.widget.TextView;

/** @brief 列表行的视图 */
public class ViewHolder {
	public ImageView firstImgV;
	public TextView firstTextV;
}
