/*
 * Searches an activity's window view tree depth-first, visiting children in index order. textOf
 * joins every TextView's text, whether visible or not. rowsOf asks each list adapter to build
 * every row. find and shown return the first TextView whose whole text matches exactly.
 */
package com.pelviza;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a screen shows: every text in its window. */
public final class Screens {
    private Screens() {
    }

    /**
     * Each text is followed by a newline, so a contains check can match inside one view but across
     * views only when the newline is part of the search text.
     */
    public static String textOf(Activity a) {
        StringBuilder b = new StringBuilder();
        collect(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    /** The texts of every row of the window's lists, as their adapters draw them (rows a list has not laid out yet included). */
    public static String rowsOf(Activity a) {
        StringBuilder b = new StringBuilder();
        rows(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void rows(View v, StringBuilder b) {
        // Each row is built fresh with no view to reuse, so rows the list never laid out are
        // included; an adapter view's own children are not visited, so laid-out rows are not
        // counted twice.
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) collect(adapter.getView(i, null, (ViewGroup) v), b);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) rows(g.getChildAt(i), b);
        }
    }

    /** The first view of the window that shows exactly this text, or null. */
    public static View withText(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The first view under root that shows exactly this text, or null. */
    public static View find(View v, String text) {
        return find(v, text, false);
    }

    /** The first view under root that shows exactly this text and is on screen (isShown), or null. */
    public static View shown(View v, String text) {
        return find(v, text, true);
    }

    /**
     * The view is tested before its children, so an outer match wins; contentEquals compares the
     * characters only, ignoring any styling the text carries.
     */
    private static View find(View v, String text, boolean shownOnly) {
        // With shownOnly, isShown also requires every ancestor to be visible, so text on a hidden
        // page is skipped.
        if (v instanceof TextView && (!shownOnly || v.isShown()) && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, shownOnly);
                if (f != null) return f;
            }
        return null;
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
