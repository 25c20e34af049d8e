// Stands in for Robolectric's ViewAnimator shadow, whose own child counter breaks TextSwitcher.setText: the real code runs.
package com.dalvavik.aptdlearninghub;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
