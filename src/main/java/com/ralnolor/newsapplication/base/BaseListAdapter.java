/*
 * Generic ListView adapter over a List<T> that recycles row views through ViewHolder and leaves
 * only data binding to subclasses via convert. Neither the constructor nor setItems stores null:
 * both fall back to an empty list.
 */
package com.ralnolor.newsapplication.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();
	protected Activity activity = null;
	protected int layoutId;

	/**
	 * 构造函数
	 * 
	 * @param items
	 * @param activity
	 * @param layoutId
	 */
	public BaseListAdapter(List<T> items, Activity activity, int layoutId) {
		if (null != items)
			this.items = items;
		this.activity = activity;
		this.layoutId = layoutId;
	}

	/**
	 * 更新items
	 * 
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<T> items) {
		if (null != items)
			this.items = items;
		else
			this.items = new ArrayList<T>();
	}

	/**
	 * 获取items
	 * 
	 * @return the items
	 */
	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return null != items ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Returns null instead of throwing when position is at or past the end, e.g. position 3 on
		// a 3-item list.
		if (null != items && items.size() > 0 && items.size() > position)
			return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they change when items are inserted or removed.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates layoutId only when convertView is null; otherwise the holder is reused from the
		// recycled view's tag.
		ViewHolder holder = ViewHolder.get(activity, convertView, parent, layoutId,
				position);
		convert(holder, items.get(position));
		return holder.getItemView();
	}

	/**
	 * 在convert返回View之前,设置填充数据
	 * 这样就避免了,需要写很多重复的代码,只需专注于数据绑定就行了
	 * @param holder
	 * @param bean
     */
	public abstract void convert(ViewHolder holder, T bean);
	
}
