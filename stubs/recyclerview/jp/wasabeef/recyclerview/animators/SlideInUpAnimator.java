// Stand-in for the recyclerview-animators library's SlideInUpAnimator: added rows slide up into place.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SlideInUpAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;
    private final List<RecyclerView.ViewHolder> adds = new ArrayList<>();

    public SlideInUpAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Only additions slide here, and they start at once rather than in runPendingAnimations;
     * removals keep DefaultItemAnimator's fade, whereas the library's animator also slides removed
     * rows down.
     */
    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        view.setTranslationY(view.getHeight());
        adds.add(holder);
        dispatchAddStarting(holder);
        view.animate().translationY(0).setDuration(getAddDuration()).setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationY(0);
                        adds.remove(holder);
                        dispatchAddFinished(holder);
                        if (!isRunning()) dispatchAnimationsFinished();
                    }
                }).start();
        return false;
    }

    @Override
    public boolean isRunning() {
        return !adds.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(adds)) holder.itemView.animate().cancel();
        super.endAnimations();
    }
}
