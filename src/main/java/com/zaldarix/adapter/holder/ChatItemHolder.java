/*
 * Declares an empty public holder class with no fields or methods.
 */
package com.zaldarix.adapter.holder;

public class ChatItemHolder {

}
