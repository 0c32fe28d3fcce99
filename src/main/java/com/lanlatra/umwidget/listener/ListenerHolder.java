package com.lanlatra.umwidget.listener;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Listener types of the widgets.
 */
public class ListenerHolder {

    /**
     * A clickable span that hands its clicks to onLinkClick.
     */
    public abstract static class BaseClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            onLinkClick(widget);
        }

        protected abstract void onLinkClick(View widget);
    }

    /**
     * Receives the item the user picked, or null when the dialog was left without a pick. The pick
     * falls through to onSuccess, so a listener overrides either name.
     */
    public interface DataCallback<T> {
        default void onSelected(T data) {
            onSuccess(data);
        }

        default void onSuccess(T data) {
        }

        default void onFailure(int code, String message) {
        }

        default void onStart() {
        }
    }

    /**
     * Told when an item joins or leaves a widget's result (the users mentioned in a
     * CustomEditText). Each name falls through to the other form, so a listener overrides either.
     */
    public interface ResultListener<T> {
        default void onAdd(T item) {
            onMentionAdded(item);
        }

        default void onMentionAdded(T item) {
        }

        default void onRemove(T item) {
            onMentionRemoved(item);
        }

        default void onMentionRemoved(T item) {
        }
    }
}
