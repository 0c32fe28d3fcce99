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
     * Receives the item the user picked, or null when the dialog was left without a pick.
     */
    public interface DataCallback<T> {
        void onSelected(T data);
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
