/*
 * Abstract fragment base that holds a title and subtitle pair and gives each view instance its own
 * background HandlerThread. onCreateView starts a thread named after the concrete class and binds
 * workerHandler to its looper, and onDestroyView quits that thread. Work passed to postToWorker
 * therefore runs between those two callbacks. getColor reads a color resource id from the
 * arguments under ARG_COLOR.
 */
package com.lanlatra.galaxy.home.budget;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;

public abstract class BaseTitleFragment extends BaseMessageFragment {
    static final String ARG_COLOR = "arg.Color";
    public String title;
    public String subtitle;
    private HandlerThread workerThread;
    private Handler workerHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("yi", "this.getClass().getCanonicalName() : " + this.getClass().getCanonicalName());
        // The thread name carries the concrete subclass's canonical name, so each subclass's
        // worker is identifiable by name.
        workerThread = new HandlerThread("#" + this.getClass().getCanonicalName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (workerThread != null) {
            // HandlerThread.quit drops messages still queued, so runnables posted but not yet run
            // are discarded.
            workerThread.quit();
            workerThread = null;
        }

        super.onDestroyView();
    }

    /**
     * Before onCreateView has run, workerHandler is null and r is dropped without any error.
     */
    protected void postToWorker(Runnable r) {
        if (workerHandler != null)
            workerHandler.post(r);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <V> V findView(View layout, int id) {
        // The cast is unchecked, so a wrong V fails with ClassCastException where the caller
        // assigns the result, not inside this method.
        return (V) layout.findViewById(id);
    }

    public CharSequence getTitle(Resources res) {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected int getColor() {
        Bundle args = getArguments();
        // With no arguments this falls back to R.color.red. With arguments that lack ARG_COLOR,
        // Bundle.getInt returns 0.
        return args != null ? args.getInt(ARG_COLOR) : R.color.red;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
