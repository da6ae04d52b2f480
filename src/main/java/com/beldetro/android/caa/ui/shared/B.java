/*
 * Runs a timing game: an image spins endlessly, and the player taps it to stop it as close to
 * upright as possible. onCreate builds the rotation animator and one click listener that
 * alternately stops and scores the spin, or restarts it. The signed offset from 0 degrees is
 * graded by Result and shown with a zoom from animateInResult. A passing grade shortens the next
 * spin by a quarter, while a failing one resets the level and the spin time. Cancelling the spin
 * schedules mTappy to prompt after a pause, and onDestroy removes the listeners and that pending
 * prompt.
 */
package com.beldetro.android.caa.ui.shared;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class B  extends ZeeActivityBase  {

    private ImageView mImageView;
    private ImageView mImageViewInv;
    private TextView mScore;
    private ObjectAnimator mAnimator;
    private TextView mComment;
    private TextView mAssess;
    private TextView mLevel;
    private Handler mHandler;

	private static final int START_SPIN_TIME = 3000;
    /**
     * Milliseconds per full turn; shared between click handling and the animator's duration.
     */
    private long mSpinTime = START_SPIN_TIME;
	private int level = 1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b);

        mHandler = new Handler();

		mImageView = (ImageView) findViewById(R.id.b);
        mImageViewInv = (ImageView) findViewById(R.id.b_inv);
        mScore = (TextView) findViewById(R.id.score);
        mComment = (TextView) findViewById(R.id.comment);
        mLevel = (TextView) findViewById(R.id.level);
        mAssess = (TextView) findViewById(R.id.result);

        mAnimator = ObjectAnimator.ofFloat(mImageView, "rotation", 0, 360);
        mAnimator.setDuration(mSpinTime);
        mAnimator.setInterpolator(new LinearInterpolator());
        // A large repeat count keeps the spin going until a tap cancels it.
        mAnimator.setRepeatCount(100000);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Fires on every cancel; onDestroy removes the listeners before its own cancel, so
                // no prompt is posted then.
                mHandler.postDelayed(mTappy, START_SPIN_TIME);
            }
        });

        mAnimator.start();

        mImageView.setOnClickListener(new View.OnClickListener() {
            private Result mResult;

            @Override
            public void onClick(View v) {
                if (mAnimator.isRunning()) {
                    mAnimator.cancel();
                    mImageView.setAlpha(204);
                    mImageViewInv.setVisibility(View.VISIBLE);
                    // Converts the stop angle to a signed offset: angles under 1 or over 359 count
                    // as exactly upright, and those past 180 become negative. Example: 200 becomes
                    // -160 (TOO_SOON), 359.6 truncates to 359 and becomes -1 (EARLY), and 25 stays
                    // 25 (LATE).
                    int rot = (int) mImageView.getRotation();
                    if (rot < 1 || rot > 359) {
                        rot = 0;
                    } else if (rot > 180) {
                        rot -= 360;
                    }
                    mResult = Result.getResult(rot);
                    mScore.setText(Integer.toString(rot));
                    mAssess.setText(mResult.getText());
                    animateInResult();
                    if (!mResult.isOk()) {
                        mLevel.setText("Level " + level + " achieved. Start again");
                        // Reset to 0 so the next restart's pre-increment shows Level 1.
                        level = 0;
                        mComment.setText("Click to start");
                        mSpinTime = START_SPIN_TIME;
                    } else {
                        mComment.setText("");
                        // Example: 3000 ms becomes 2250, then 1687, since the long product is
                        // truncated.
                        mSpinTime *= 0.75;
                    }
                    // The new duration only matters for the next start, as the animator is already
                    // stopped.
                    mAnimator.setDuration(mSpinTime);
                } else {
                    mImageView.setAlpha(255);
                    // Drops a pending prompt so it cannot overwrite the comment after the restart.
                    mHandler.removeCallbacks(mTappy);
                    mImageViewInv.setVisibility(View.INVISIBLE);
                    mScore.setVisibility(View.INVISIBLE);
                    mAssess.setVisibility(View.INVISIBLE);
                    mAnimator.start();
                    mLevel.setText("Level " + ++level);
                    mComment.setText("tap when right");
                }
            }
        });
	}

    @Override
    protected void onDestroy() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
        mHandler.removeCallbacks(mTappy);
        super.onDestroy();
    }

    /**
     * The grade text zooms from five times its size down to normal over 300 ms; score and grade
     * are made visible when the zoom starts, since a restart hides them.
     */
    private void animateInResult() {
        ObjectAnimator zoomDownX = ObjectAnimator.ofFloat(mAssess, "scaleX", 5f, 1f);
        ObjectAnimator zoomDownY = ObjectAnimator.ofFloat(mAssess, "scaleY", 5f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(zoomDownX).with(zoomDownY);
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator anim) {
                mScore.setVisibility(View.VISIBLE);
                mAssess.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }

    private Runnable mTappy = new Runnable() {
        public void run() {
            mComment.setText("Tappy tappy...");
        }
    };

    enum Result {
        TOO_SOON("Too soon", false),
        EARLY("early, but ok", true),
        SCHMECK("Schmeck!", true),
        LATE("late, but ok", true),
        TOO_LATE("too late", false);

        private String mText;
        private boolean mOk;

        Result(String text, boolean ok) {
            mText = text;
            mOk = ok;
        }

        public String getText() {
            return mText;
        }

        public boolean isOk() {
            return mOk;
        }

        /**
         * rot is the signed offset from the click handler: 0 is SCHMECK, 1 to 29 is LATE, 30 or
         * more is TOO_LATE, -1 to -29 is EARLY, and -30 or less is TOO_SOON.
         */
        static Result getResult(int rot) {
            return rot == 0 ? SCHMECK : rot > 0 ? rot < 30 ? LATE : TOO_LATE : rot > -30 ? EARLY : TOO_SOON;
        }
    }
}
