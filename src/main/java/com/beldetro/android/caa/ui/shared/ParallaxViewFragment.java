/*
 * Abstract fragment base that puts a parallax image layout and a header view at the top of a
 * ListView and ties list scrolling to both the parallax offset and a fading action bar. Subclasses
 * supply the parallax layout, the image view, the header view and, optionally, an overlay view.
 * createParallaxFrameLayout can wrap an image view with a shadow strip. Each scroll event goes to
 * the activity's current FadingActionBarHelper. Its alpha changes fade the action bar title
 * through one shared color span and fade the overlay the opposite way. The host activity must be a
 * ZeeActivityBase, because the helper is stored on it and read back from it.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.actionbar.FadingActionBarHelper;
import com.beldetro.android.caa.ui.shared.masterdetail.MasterDetailActivityHost;
import com.beldetro.android.caa.ui.shared.masterdetail.overlays.AbstractOverlayView;

import images.ZeeNetworkImageView;

import misc.Utils;

public abstract class ParallaxViewFragment extends ZeeFragmentBase {

    /**
     * Title text that setTitleAlpha recolors. While it is null, alpha changes leave the action bar
     * title untouched.
     */
    protected SpannableString mTitleSpannableString;

    /**
     * A single span instance is reused for every alpha update. Setting an already attached span on
     * the same Spannable updates its range instead of adding a second one. It starts as opaque
     * white.
     */
    private final AlphaForegroundColorSpan mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xFFFFFFFF);
    private ZeeActivityBase mBaseActivity;
    /**
     * Obtained lazily from getSlidingOnParallaxLayout and then reused, so a later
     * addSlidingOnParallaxLayout call must detach it from its previous parent first.
     */
    protected ParallaxFrameLayout slidingOnParallaxLayout;
    /**
     * Kept so the alpha listener and populateOverlayView can reach the overlay after it has been
     * attached.
     */
    private AbstractOverlayView mAbstractOverlayView;

    protected abstract ParallaxFrameLayout getSlidingOnParallaxLayout();

    protected abstract ZeeNetworkImageView createParallaxImageView();

    protected abstract View getHeaderView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Other activity types are rejected, because the helper is set on and read from the
        // ZeeActivityBase.
        if (activity instanceof ZeeActivityBase) {
            mBaseActivity = (ZeeActivityBase) activity;
        } else {
            throw new IllegalStateException("This fragment is expected to be " +
                    "used only with a " + MasterDetailActivityHost.class.getSimpleName() + " class as its Activity");
        }
    }

    /**
     * OVERRIDE THIS
     *
     * @return an overlay view to place on top of the parallax image, or null for none
     */
    protected AbstractOverlayView getParallaxOverlayView() {
        return null;
    }


    /**
     * Builds a fresh helper on each call and binds it to the activity and the parallax layout.
     * slidingOnParallaxLayout must already be non-null, which is the case at its only call site.
     */
    private FadingActionBarHelper getFadingActionBarHelper() {
        FadingActionBarHelper fadingActionBarHelper = new FadingActionBarHelper(R.drawable.ab_solid_bmy);
        fadingActionBarHelper.initActionBar(getActivity(), slidingOnParallaxLayout);
        fadingActionBarHelper.setOnAlphaChangeListener(new FadingActionBarHelper.OnAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                // The title fades in with the bar while the overlay gets the inverse alpha, so the
                // overlay fades out as the bar becomes solid.
                onActionBarAlphaChanged(alpha);
                if (mAbstractOverlayView != null) {
                    mAbstractOverlayView.setInverseAlphaOf(alpha);
                }
            }
        });
        return fadingActionBarHelper;
    }

    protected void setFadingActionBarHelper(FadingActionBarHelper fadingActionBarHelper) {
        mBaseActivity.setFadingActionBarHelper(fadingActionBarHelper);
    }

    /**
     * Subclasses may override this. The default converts the bar's alpha through
     * Utils.alphaToOpacity and applies the result to the title.
     */
    protected void onActionBarAlphaChanged(int alpha) {
        setTitleAlpha(Utils.alphaToOpacity(alpha));
    }

    private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        // The span covers the whole title. Setting the title again is what hands the recolored
        // text to the action bar.
        if (mTitleSpannableString != null) {
            mTitleSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mTitleSpannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mActionBar.setTitle(mTitleSpannableString);
        }
    }

    /**
     * Adds the parallax layout and getHeaderView() as one vertical LinearLayout header, or only
     * the header view when there is no parallax layout. It also installs a scroll listener that
     * drives both the bar fade and the parallax offset.
     */
    protected void addSlidingOnParallaxLayout(ListView listView, boolean isAddFadingActionBar) {
        if (slidingOnParallaxLayout == null) {
            slidingOnParallaxLayout = getSlidingOnParallaxLayout();
        }

        if (slidingOnParallaxLayout != null) {
            // After an earlier call, the parent is the container built below. That container is
            // removed from the list's headers and emptied so the layout can be re-parented. Any
            // other parent gets a plain removeView.
            if (slidingOnParallaxLayout.getParent() instanceof LinearLayout) {
                LinearLayout oldHeaderContainer = (LinearLayout) slidingOnParallaxLayout.getParent();
                listView.removeHeaderView(oldHeaderContainer);
                oldHeaderContainer.removeAllViews();
            } else if (slidingOnParallaxLayout.getParent() != null) {
                ((ViewManager) slidingOnParallaxLayout.getParent()).removeView(slidingOnParallaxLayout);
            }
            // When this is false, the activity keeps whatever helper it already holds, and
            // onScroll still reads that helper.
            if (isAddFadingActionBar) {
                mBaseActivity.setFadingActionBarHelper(getFadingActionBarHelper());
            }

            LinearLayout listViewHeaderContainer = new LinearLayout(getActivity());
            listViewHeaderContainer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            listViewHeaderContainer.setOrientation(LinearLayout.VERTICAL);

            listView.removeHeaderView(listViewHeaderContainer);
            listViewHeaderContainer.addView(slidingOnParallaxLayout);
            listViewHeaderContainer.addView(getHeaderView());
            listView.addHeaderView(listViewHeaderContainer);

            // there might be an overlay view that needs to get on top of the imageview
            mAbstractOverlayView = getParallaxOverlayView();
            if (mAbstractOverlayView != null) {
                // The overlay is detached from any previous parent and then added after the image
                // and shadow, so it draws on top of them.
                if (mAbstractOverlayView.getView().getParent() != null) {
                    ((ViewManager) mAbstractOverlayView.getView().getParent()).removeView(mAbstractOverlayView.getView());
                }
                slidingOnParallaxLayout.addView(mAbstractOverlayView.getView());
            }
        } else {
            // Without a parallax layout, the header view goes straight into the list, and the
            // scroll listener below still feeds the bar helper.
            listView.addHeaderView(getHeaderView());
        }

        ViewUtils.addOrSetOnScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The helper is looked up on each event, so a helper set on the activity later is
                // picked up without re-registering.
                FadingActionBarHelper fadingActionBarHelper = mBaseActivity.getFadingActionBarHelper();
                if (fadingActionBarHelper != null) {
                    fadingActionBarHelper.getOnScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (slidingOnParallaxLayout != null) {
                    // The offset is derived like this. With no children, it is 0. Once position 0
                    // has scrolled away (firstVisibleItem > 0), the full layout height is used.
                    // Otherwise the header is the top child, and a top of -120 px gives
                    // onScroll(120).
                    View topChild = view.getChildAt(0);
                    if (topChild == null) {
                        slidingOnParallaxLayout.onScroll(0);
                    } else if (firstVisibleItem > 0) {
                        slidingOnParallaxLayout.onScroll(slidingOnParallaxLayout.getHeight());
                    } else {
                        slidingOnParallaxLayout.onScroll(-topChild.getTop());
                    }
                }
            }
        });
    }

    /**
     * Thin gradient strip, with its height taken from a dimension resource, handed to the parallax
     * layout as the action bar shadow.
     */
    private View getActionBarParallaxShadowView() {
        View v = new View(getActivity());
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.actionbar_parallax_shadow_height)));
        v.setBackgroundResource(R.drawable.fab__gradient);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBaseActivity = null;
    }

    /**
     * Returns null when no image view is given, so a subclass returning this from
     * getSlidingOnParallaxLayout falls back to a plain header. The image is added before the
     * shadow.
     */
    protected ParallaxFrameLayout createParallaxFrameLayout(ZeeNetworkImageView parallaxImageView) {
        ParallaxFrameLayout slidingOnParallaxLayout = null;
        if (parallaxImageView != null) {
            slidingOnParallaxLayout = new ParallaxFrameLayout(getActivity());
            slidingOnParallaxLayout.addView(parallaxImageView);
            slidingOnParallaxLayout.setParallaxView(parallaxImageView);
            slidingOnParallaxLayout.addActionBarShadowView(getActionBarParallaxShadowView());
        }

        return slidingOnParallaxLayout;
    }


    /**
     * Passes a null subtitle to the three-argument version.
     */
    protected void populateOverlayView(String title, String bubbleText) {
        populateOverlayView(title, null, bubbleText);
    }

    protected void populateOverlayView(String title, String subTitle, String bubbleText) {
        // Does nothing until addSlidingOnParallaxLayout has attached an overlay. The bubble is
        // colored with the base class's action bar color.
        if (mAbstractOverlayView != null) {
            mAbstractOverlayView.setTitle(title);
            mAbstractOverlayView.setSubtitle(subTitle);
            mAbstractOverlayView.setBubbleText(bubbleText, getActionBarColor());
        }
    }
}
