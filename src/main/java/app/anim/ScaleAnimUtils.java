/*
 * Holds one reusable scale animator, its two scale holders and the focus and normal sizes, all as
 * public fields for the focus code to read and change.
 */
package app.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/**
 * The zoom of a focused tile: one animator and its two scale holders, retargeted at each focus
 * change. A negative pivot keeps the view's own.
 */
public class ScaleAnimUtils {
    /**
     * On focus a view grows to 1.1 times its size, that is 10% larger on each axis.
     */
    public float focusScaleX = 1.1f, focusScaleY = 1.1f;
    public float normalScaleX = 1f, normalScaleY = 1f;
    public float pivotX = -1f, pivotY = -1f;
    /**
     * Each holder starts with the single value 1, and no target is attached to the animator here.
     */
    public PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f);
    public PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f);
    public ObjectAnimator animator = new ObjectAnimator();

    public ScaleAnimUtils() {
        // Every zoom runs for 200 ms.
        animator.setDuration(200);
    }
}
