package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Slides rows in when the adapter's count grows: rows start shifted up by the top item's height,
 * then move down to their laid-out places over ADDITION_DURATION, with the new top item clipped so
 * it emerges from its own top edge.
 */
public class ListViewWithAnimatedAdding extends ListView {

    /**
     * Last count seen by the observer; starting at 0 means the first non-empty onChanged counts as
     * growth and animates.
     */
    private int currentSizeOfList = 0;

    /**
     * Set on growth and consumed by drawChild the next time the first non-header row is drawn, so
     * it waits while that row is scrolled away.
     */
    private boolean createNewAnimationWhenPossible;
    private CustomAnimation customAnimation;
    /**
     * Milliseconds.
     */
    private static final int ADDITION_DURATION = 300;
    /**
     * Timing is fixed at construction; state is updated each time linear() samples it, and AFTER
     * stops all further translation.
     */
    private static final class CustomAnimation {
        public static enum State {
            UNITIALIZED, BEFORE, DURING, AFTER
        }
        final long startTime;
        final long duration;
        final float startX;
        final float endX;
        private State state = State.UNITIALIZED;
        
        /** construct the animation. */
        public CustomAnimation(long _startTime, long _duration, float _startX, float _endX) {
            startTime = _startTime;
            duration = _duration;
            startX = _startX;
            endX = _endX;
        }
        
        public State getState() { return state; }
        public void setState(State _state) { state = _state; }
    }

    private void animateTopListItem() {
        createNewAnimationWhenPossible = true;
    }

    /**
     * Calculates a timing transition value, based on the result of a provided {@link CustomAnimation}
     * @return the next animation value, linearly interpolated between the animation's start and end values.
     */
    private float linear(CustomAnimation _anim) {
        // System.currentTimeMillis() can change suddenly. you'd better handle such a corner case.
        long ct = System.currentTimeMillis();
        long t = ct - _anim.startTime;
        float ret;
        // The clock moved back before startTime, so hold at the start offset. A zero duration
        // skips to endX, avoiding division by zero.
        if (ct < _anim.startTime) {
            ret = _anim.startX;
            _anim.setState(CustomAnimation.State.BEFORE);
        } else if (ct <= _anim.startTime + _anim.duration && _anim.duration != 0) {
            // Example: startX 120, endX 0, duration 300, t 150 gives 120 + (0 - 120) * 150 / 300 =
            // 60.
            ret = _anim.startX + (_anim.endX - _anim.startX) * t / _anim.duration;
            _anim.setState(CustomAnimation.State.DURING);
        } else {
            ret = _anim.endX;
            _anim.setState(CustomAnimation.State.AFTER);
        }
        return ret;
    }

    public interface Pausable {
        void pause();
        void unPause();
    }

    private Pausable pausable;

    @Override
    public void draw(Canvas canvas) {
        // Runs every frame, so pausable follows the scroll position continuously.
        if(pausable != null) {
            //The list is unpaused only while it is scrolled to the top, otherwise it is paused
            if(isListAtTop()) {
                pausable.unPause();
            } else {
                pausable.pause();
            }
        }
        super.draw(canvas);
    }

    private int previousCanvasState;
    private Rect clipRectangle = new Rect();
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // drawChild restores to this count before each child, so this translation is dropped there
        // and each child receives its own.
        previousCanvasState = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (customAnimation != null && customAnimation.getState() != CustomAnimation.State.AFTER) {
            canvas.translate(0, -linear(customAnimation));
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Starts by restoring to the count saved in dispatchDraw, so each child begins without earlier
     * translations or clips.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        //The following code is responsible for running a transition animation whenever a new element is added to the top
        //of the list. It translates the views positions so that the views will first appear to be added to a
        //position above the top of the list, and then by running an animation loop, is shifting the views and only
        //showing those that are located below the top of the list.

        canvas.restoreToCount(previousCanvasState);

        boolean drawChild;

        View firstVisibleView = child;
        // Adapter position including headers; header rows occupy positions below
        // getHeaderViewsCount().
        int firstVisibleViewPosition = getFirstVisiblePosition() + indexOfChild(firstVisibleView);

        //We define the actual beginning of the list as being after the header, ignoring the headers.
        int startPositionBypassingHeader = getHeaderViewsCount();
        
        //We detect if we are drawing the top item of the list, and if an animation was requested (items were added).
        //If so, the custom animation is created here.
        if(createNewAnimationWhenPossible && firstVisibleViewPosition == startPositionBypassingHeader) {

            //we create the custom animations using animation duration, and initial and final location of the top item.
            customAnimation = new CustomAnimation(System.currentTimeMillis(), ADDITION_DURATION,
                    firstVisibleView.getHeight(), 0.0f);
            //After we've created the custom animation we no longer need to create them whenever the user scrolls etc. 
            //this flag is only set via animateTopListItem(), when the adapter's item count grows
            createNewAnimationWhenPossible = false;
        }

        //Asking all the views that are on the headers, not to be translated, essentially so that the headers will
        //always show as they normally do.
        if(firstVisibleViewPosition < startPositionBypassingHeader) { 
            // Header rows are drawn untranslated so they stay in place during the animation.
            drawChild = super.drawChild(canvas, child, drawingTime);

        } else if (customAnimation != null && customAnimation.getState() != CustomAnimation.State.AFTER) {

            //Translating all the views and canvas by the iterated animation's values
            int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);

            float translationY = linear(customAnimation);
            canvas.translate(0, -translationY);

            //This will prevent the first view from being rendered above the margins. Since the first view
            //is moved above the top of the list, but the layout should still allow it to be shown
            //only once  it reached its real position, we trim its top part.
            if(firstVisibleViewPosition == startPositionBypassingHeader) {
                canvas.getClipBounds(clipRectangle);
                // In the translated canvas, child.getTop() + translationY is the item's laid-out
                // top, so anything shifted above it is hidden.
                canvas.clipRect(clipRectangle.left, child.getTop() + translationY, clipRectangle.right, clipRectangle.bottom);
            }

            drawChild = super.drawChild(canvas, child, drawingTime);
            // Undo this child's translation and clip. The delayed invalidate keeps frames coming
            // about every 30 ms until the state reaches AFTER.
            canvas.restoreToCount(saveCount);
            //forcing another repaint in order to keep the animation running
            postInvalidateDelayed(30);

        } else {
            drawChild = super.drawChild(canvas, child, drawingTime);
        }
        return drawChild;
    }

    public ListViewWithAnimatedAdding(Context context) {
        super(context);
    }

    public ListViewWithAnimatedAdding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithAnimatedAdding(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (adapter != null) {
            // Only a non-null adapter gets an observer; a null one is passed straight through.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    int newListSize = adapter.getCount();
                    // Only growth animates; a shrink or an unchanged count just records the new
                    // size.
                    if (currentSizeOfList < newListSize){
                        animateTopListItem();
                    }
                    currentSizeOfList = newListSize;
                }
            });
        }

        super.setAdapter(adapter);
    }

    public boolean isListAtTop(){
        // An empty list counts as at top. With headers, it is at top while a header row is still
        // first visible; without headers, only when position 0 is.
        if (getCount() == 0) {
            return true;
        }

        int headerViewsCount = getHeaderViewsCount();

        if(headerViewsCount > 0 && getFirstVisiblePosition() >= headerViewsCount){
            return false;
        }
        else if((headerViewsCount <= 0) && getFirstVisiblePosition() != 0){
            return false;
        }
        else{
            return true;
        }

    }

    public Pausable getPausable() {
        return pausable;
    }

    public void setPausable(Pausable pausable) {
        this.pausable = pausable;
    }
}
