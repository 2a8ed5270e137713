/*
 * Binds each task to a row that shows its name, its reward score and an animated progress bar with
 * a progress/total label, using the project's BaseListAdapter.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseListAdapter;
import com.ralnolor.newsapplication.base.ViewHolder;
import com.ralnolor.newsapplication.bean.TasksBean;
import com.ralnolor.newsapplication.widget.AnimateHorizontalProgressBar;

import java.util.List;

public class TasksAdapter extends BaseListAdapter<TasksBean> {
    public TasksAdapter(List<TasksBean> datas, Activity context, int layout) {
        super(datas, context, layout);
    }

    @Override
    public void convert(ViewHolder holder, TasksBean tasksBean) {
        AnimateHorizontalProgressBar progressBar = (AnimateHorizontalProgressBar) holder.getView(R.id.task_pb);
        // The max is set before the animated progress so the value is measured against this task's
        // total. With progress 3 and total 5, the label below reads 3/5.
        progressBar.setMax(tasksBean.total_progress);
        progressBar.setProgressWithAnim(tasksBean.progress);
        ((TextView) holder.getView(R.id.task_name_tv)).setText(tasksBean.name);
        ((TextView) holder.getView(R.id.luopo_tv)).setText("Biu币"+tasksBean.score);
        ((TextView) holder.getView(R.id.tv_progress)).setText(tasksBean.progress+"/"+tasksBean.total_progress);
    }
}
