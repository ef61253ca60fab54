/*
 * Gives every tab page a fixed creation order and a visibility signal. onCreateView inflates
 * bindLayout, passes the root to initView and only then calls doBusiness with the host activity,
 * so doBusiness can use the views already found. setUserVisibleHint, onResume and onPause together
 * raise onPageStart and onPageEnd, which subclasses override to reload data each time the page
 * appears. The dialog helpers forward to the host when it is a BaseActivity and do nothing
 * otherwise.
 */
package com.brarero.otdr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages: inflates bindLayout(), then initView and doBusiness; clicks go to widgetClick.
 * onPageStart/onPageEnd run when the page becomes visible/hidden (pager's user-visible hint, resume, pause).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void doBusiness(Context mContext);

    public abstract void widgetClick(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(bindLayout(), container, false);
        initView(view);
        doBusiness(getActivity());
        return view;
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super stores the new one, because comparing afterwards would
        // always find them equal. A repeated value, such as true then true, fires nothing, and
        // before resume the start is left to onResume.
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isResumed()) {
            if (isVisibleToUser) onPageStart();
            else onPageEnd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) onPageEnd();
    }

    public void onPageStart() {
    }

    public void onPageEnd() {
    }

    /** The host screen's wait dialog (a BaseActivity). */
    public void showProgressDialog(String msg) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showProgressDialog(msg);
    }

    public void dissProgressDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).dissProgressDialog();
    }
}
