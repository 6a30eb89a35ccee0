/*
 * Names four kinds of item event: click, key code, selection and long click.
 */
package com.rendara.utils;

public enum RecyclerViewAdapterItemEvent {
    CLICK,
    KEYCODE,
    SELECTED,
    LONG_CLICK
}
