/*
 * Supplies a RecyclerView with thirty fixed text rows. Each row is inflated from text_item and
 * filled by an inner holder that reads the adapter's list by position.
 */
package com.ralnolor.newsapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolor.newsapplication.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter {

    /**
     * Filled only in the constructor and never changed after that, so the item count stays at 30.
     */
    private List<String> items = new ArrayList<>();

    private Context context;

    public TextListAdapter(Context context) {
        this.context = context;
        // Entries are 你好 followed by the index, running from 你好0 to 你好29.
        for (int i = 0; i < 30; i++) {
            items.add("你好" + i);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView adds the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.text_item, parent, false);
        TextHolder holder = new TextHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextHolder) holder).bindText(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A non-static inner class, so bindText can read the enclosing adapter's items list directly.
     */
    public class TextHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
        public void bindText(int position) {
            textView.setText(items.get(position));
        }
    }
}
