// Stand-in for the Umeng community SDK's Listeners: the callbacks of its requests and dialogs.
package com.umeng.comm.core.listeners;

public class Listeners {

    public interface FetchListener<T> {
        void onStart();

        void onComplete(T response);
    }

    public abstract static class SimpleFetchListener<T> implements FetchListener<T> {
        @Override
        public void onStart() {
        }
    }

    public interface DialogDataListener<T> {
        void onComplete(T data);

        void onError(Throwable t);
    }
}
