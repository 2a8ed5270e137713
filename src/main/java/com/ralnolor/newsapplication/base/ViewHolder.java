/*
 * Caches a list row's inflated view and the child views found in it, so a recycled row skips
 * repeated findViewById calls. The holder is stored as the item view's tag, and get reads it back
 * from a recycled convertView.
 */
package com.ralnolor.newsapplication.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private SparseArray<View> views;
    private int position;  //item的下标位置
    private final View itemView;  //缓存View

    //构造方法,完成views的实例和缓存View的初始化
    public ViewHolder(Context context,ViewGroup parent,int layoutId,int position) {
        this.position = position;
        this.views = new SparseArray<View>();

        //这里使用inflate方法传入parent，而不是null，这样生成的View的根布局params就不会是null了。此时inflate的attachToRoot是false。
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get depends on this tag; a convertView not created here would carry no holder.
        itemView.setTag(this);
    }

    //通过该方法获取item控件
    public <T extends View> T getView(int viewId) {
        // The first call for an id searches the view tree and stores the result; later calls read
        // it from the SparseArray.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's expected type must match the real view class, or a
        // ClassCastException occurs at the call site.
        return (T) view;
    }

    //提供给外边获取一个ViewHolder对象
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,int layoutId, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Only position is updated on reuse; the cached child views still belong to the same
            // inflated layout.
            holder.position = position;
        }
        return holder;
    }

    //返回缓存View
    public View getItemView() {
        return itemView;
    }





}
