/*
 * A ListView with a public skipBinding flag. The view never changes the flag itself, so the code
 * that sets it is the code that must clear it.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose adapters leave their rows as they are while skipBinding is set.
 */
public class MListView extends ListView {
    public boolean skipBinding;

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
