/*
 * Base for the editor bars. Each subclass supplies a layout id and the onInit, onShowed and
 * onHidden hooks. This class inflates the view on first show, slides it in and out of the host
 * FrameLayout, and tells the IOnHiddenListener once hiding finishes. isShowed turns true only
 * after the slide-in ends, and isAnimating makes show and hide ignore calls while an animation
 * runs. enableStick shows the bar at once without animation.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public abstract class BaseEditorBar {

    private FrameLayout mLayout;
    protected final IOnHiddenListener mListener;
    private View mView;
    private Animation inAnimation;
    private Animation outAnimation;
    private boolean isShowed = false;
    private boolean isAnimating = false;

    public BaseEditorBar(IOnHiddenListener listener, FrameLayout layout) {
        this.mLayout = layout;
        this.mListener = listener;
    }

    /**
     * Consumes the back press only while the bar is shown, starting the slide-out.
     */
    public boolean onBackPressed() {
        if (isShowed) {
            hide();
            return true;
        }
        return false;
    }

    public abstract void onInit();

    public abstract void onShowed();

    public abstract void onHidden();

    public interface IOnHiddenListener {
        void onHidden();

        Activity getActivity();

        void onApplyDone(boolean isChanged);
    }

    public View getView() {
        return mView;
    }

    private void init() {
        // Inflation and listener setup happen once; later shows reuse the same view and
        // animations.
        if (getView() == null) {
            mView = mListener.getActivity().getLayoutInflater()
                    .inflate(getResId(), null);
            // A clickable root consumes touches on the bar so they do not reach views underneath.
            mView.setClickable(true);
            // Y moves from one full bar height below to its place, so the bar slides up over 400
            // ms; outAnimation runs the reverse.
            inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0);
            inAnimation.setDuration(400);
            outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 1.0f);
            outAnimation.setDuration(400);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide-out ends the bar is taken off the layout, then the subclass
                    // and then the listener are told.
                    mLayout.removeAllViews();
                    onHidden();
                    isShowed = false;
                    mListener.onHidden();
                    isAnimating = false;
                }
            });
            inAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    onShowed();
                    isShowed = true;
                }
            });
            // Runs last, after mView is set, so subclasses can look up their child views.
            onInit();
        }
    }

    /**
     * Skips the slide-in, so onShowed is called here directly.
     */
    public void enableStick() {
        mLayout.removeAllViews();
        init();
        mLayout.addView(getView());
        onShowed();
        isShowed = true;
    }

    public void show() {
        if (!isAnimating) {
            mLayout.removeAllViews();
            init();
            mLayout.addView(getView());
            getView().startAnimation(inAnimation);
        }
    }

    /**
     * Unlike hide, calls neither onHidden nor the listener.
     */
    public void hideNoAnim() {
        mLayout.removeAllViews();
        isShowed = false;
        isAnimating = false;
    }

    protected void hide() {
        if (!isAnimating) {
            if (getView() != null) {
                getView().startAnimation(outAnimation);
            }
        }
    }

    public abstract int getResId();

    public void destory() {
        if (getView() != null) {
            unbindDrawables(getView());
        }
    }

    /**
     * Detaches background drawables from their views, then clears each group's children;
     * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
