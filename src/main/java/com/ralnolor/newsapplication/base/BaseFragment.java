/*
 * Abstract base for fragments that inflates the subclass's layout, runs annotation injection on it
 * and hands it to initViews. It keeps the host Activity from onAttach and offers the same Intent
 * helpers as the activity base, built against getActivity().
 */
package com.ralnolor.newsapplication.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment{

    //该Fragment对应的视图
    protected View rootView;
    //Fragment所在的Activity
    protected Activity hostActivity;


    //拿到Fragment所在的Activity
    protected Activity getHostActivity(){
        return hostActivity;
    }

    //当Fragment与Activity发生关联时调用
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity; hostActivity stays null until this runs.
        hostActivity = (Activity)context;
    }

    //创建Fragment的布局文件(当系统调用Fragment布局文件时回调)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false gives the root view layout params from the
        // parent, while the fragment manager adds the view itself.
        View view = inflater.inflate(getLayoutId(),container,false);
        //注解绑定
        ViewUtils.inject(this,view);
        //设置子视图控件
        initViews(view,savedInstanceState);
        return view;
    }

    /**
     * 子类初始化子视图,设置点击事件在这里开始吧
     * @param savedInstanceState
     */
    protected abstract void initViews(View v,Bundle savedInstanceState);
    //返回该Fragment所需要的布局文件
    protected abstract int getLayoutId();


    /**
     * 启动一个Activity(无参)
     *
     * @param cls 跳转目标Activity
     */
    public void openActivity(Class<?> cls) {
        openActivity(cls, (Bundle) null);
    }

    /**
     * 启动一个带请求码的Activity(无参)
     * @param cls 跳转目标Activity
     * @param requestCode 请求码
     */
    public void openActivity(Class<?> cls, int requestCode) {
        openActivityForResult(cls, null, requestCode);
    }

    /**
     * 启动一个带请求码的Activity
     * @param cls 跳转目标Activity
     * @param bundle 参数
     * @param requestCode 请求码
     */
    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        // getActivity() is null while the fragment is detached, so these helpers need an attached
        // fragment.
        intent.setClass(getActivity(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // The fragment's own startActivityForResult routes the result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 启动一个Activity(有参)
     *
     * @param cls 跳转目标Activity
     * @param bundle 参数
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

}
