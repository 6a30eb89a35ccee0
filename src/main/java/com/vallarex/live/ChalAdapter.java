package com.vallarex.live;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.views.MListView;
import com.whaletv.three2one.R;

import java.util.ArrayList;
import java.util.List;

/** @brief 频道列表：适配器
 *
 */
public class ChalAdapter extends BaseAdapter{
	public List<Chal> chals;

	/**
	 * A null list becomes an empty one, so getCount and getItem never see null. A non-null list is
	 * copied: the favourites kind's list changes on a background thread, and the list shows its
	 * change through a new adapter.
	 */
	public ChalAdapter(List<Chal> datas) {
		chals = new ArrayList<Chal>();
		if(datas != null)
			chals.addAll(datas);
	}

	@Override
	public int getCount() {
		return chals.size();
	}

	@Override
	public Object getItem(int position) {
		return chals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_item,null);
			holder.firstImgV = convertView.findViewById(R.id.imgPlayTag);
			holder.firstTextV = convertView.findViewById(R.id.channelName);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();

		// The parent must be an MListView. While its skipBinding is set, rows are returned without
		// new data and keep what they last showed.
		MListView lv = (MListView)parent;
		if(lv.skipBinding)
			return convertView;

		Chal chal = chals.get(position);
		// One builder is shared by all rows, so it is emptied before each use.
		stringBuilder.setLength(0);
		// An id of 0 is left out. For example, id 12 and name "News" give "12 News", while id 0
		// gives " News".
		holder.firstTextV.setText(
				stringBuilder.append(chal.getId()==0?"":chal.getId()).append(" ").append(chal.getName())
		);

		// Only the row whose name equals the one from setCurName shows the play tag. A null or
		// empty name hides it on every row.
		if (!TextUtils.isEmpty(name) && name.equals(chal.getName()))
			holder.firstImgV.setVisibility(View.VISIBLE);
		else
			holder.firstImgV.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public StringBuilder stringBuilder = new StringBuilder();
	public String name;
	/**
	 * This does not refresh the list. Rows update only when they are next bound.
	 */
	public void setCurName(String name) {
		this.name = name;
	}
}
