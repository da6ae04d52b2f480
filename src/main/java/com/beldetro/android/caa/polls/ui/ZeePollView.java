/*
 * Renders a text poll as a feed item with one tappable row per answer, an optional sponsor logo
 * and a closed label. setPollViewHolder binds a poll and rebuilds the rows. A tap starts a vote
 * through PollsManager and swaps the answers for a progress view. The result comes back as a
 * PollsVoteEvent on the Otto bus, which the view receives only while attached. On success the view
 * shows percentages, highlights and animates the chosen answer, and sends a tracking event.
 */
package com.beldetro.android.caa.polls.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.polls.PollsVoteEvent;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.polls.PollsManager;
import com.beldetro.android.caa.polls.json.Poll;
import com.beldetro.android.caa.polls.json.PollAnswer;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.utils.collections.Maps;

import images.ImageUtils;
import images.ZeeNetworkImageView;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.EasyTracker.GaEvent;
import tracking.easytracker.beldetro.EasyTracker.GaParams;
import tracking.easytracker.beldetro.GaFeature;

public class ZeePollView extends LinearLayout {

    private static final String TAG = ZeePollView.class.getSimpleName();
    /**
     * This is the fraction of opacity removed from background colours; getColorWithTransp30 turns
     * it into an opacity of 1 - 0.3 = 0.7.
     */
    private static final double TRANSPARENCY = 0.3;
    
    public static final String PERCENTAGE_CHAR = "%";
    public static final String HASHTAG_CHAR = "#";
    
    public static final String POLL_TYPE_TEXT = "poll-text";
    
    private final Context mContext;
    private Poll mPoll;
    private LayoutInflater mInflater;
    private LinearLayout mAnswersContainer;
    private TextView mPollClosedTextView;
    private ZeeNetworkImageView mSponsorImage;

    private LinearLayout mVotingDoneContainer;

    private Bus mBus;

    private ToastManager mToaster;

	private ViewGroup mVotingInProgressContainer;
	
	private Object[] viewsHeight;

	private FeedContext mFeedContext;

	private FeedContent mContent;
	
    /**
     * Filled by BeldetroApplication.inject in init through the matching inject adapter; trackVote
     * depends on it being set.
     */
    @Inject protected EasyTracker mEasyTracker;

    public ZeePollView(Context context) {
        this(context, null);
    }

    public ZeePollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // In edit mode init is skipped, so the bus and the child views stay null; the attach and
        // detach hooks check isInEditMode for the same reason.
        if (isInEditMode() == false) {
            init();
        }       
    }
    
    private void init() {
    	mInflater =  (LayoutInflater) BeldetroApplication.getInstance()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates with this view as the root and attaches the result, so the findViewById lookups
		// below search the inflated layout.
		mInflater.inflate(R.layout.feed_item_text_poll, this, true);
		
		mPollClosedTextView = (TextView) this.findViewById(R.id.feed_item_text_poll_closed);
        mAnswersContainer = (LinearLayout) this.findViewById(R.id.feed_item_text_poll_answers_container);
        mVotingInProgressContainer = (ViewGroup) this.findViewById(R.id.feed_item_text_poll_voting_progress);
        mVotingDoneContainer = (LinearLayout) this.findViewById(R.id.feed_item_text_poll_voting_done);
        mSponsorImage = (ZeeNetworkImageView) this.findViewById(R.id.feed_item_text_poll_sponsor_imageview);
        
        mBus = BeldetroApplication.get(Bus.class);
        mToaster = BeldetroApplication.get(ToastManager.class);
        BeldetroApplication.inject(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Registering here and unregistering on detach means only attached views receive
            // PollsVoteEvent, and each register is paired with one unregister.
            mBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            mBus.unregister(this);
        }
    }
    
	public LinearLayout getAnswersContainer() {
		return mAnswersContainer;
	}

	public ViewGroup getVotingInProgressContainer() {
		return mVotingInProgressContainer;
	}

	public LinearLayout getVotingDoneContainer() {
		return mVotingDoneContainer;
	}

	public ZeeNetworkImageView getSponsorImage() {
		return mSponsorImage;
	}
    
    private void clearAnswersContainer() {
        if(hasAnswers()) {
        	mAnswersContainer.removeAllViews();
        }
    }
    
    private boolean hasAnswers() {
    	return mAnswersContainer.getChildCount() >0;
    }
    
   
	/**
	 * Each call rebinds the view to a new poll, so the sponsor image, answer rows and progress
	 * view left from a previous poll are all reset. Rows are always built in the unvoted style
	 * first; if the poll is already voted, handleResults then draws the results over them.
	 */
	public void setPollViewHolder(MetaContent meta, FeedContext feedContext, FeedContent content) {
		
		
		mPoll = meta.getPoll();
		mFeedContext = feedContext;
		mContent = content;
		
		final PollsManager pollsManager = BeldetroApplication.get(PollsManager.class);
    	
    	final String logoImageURL = mPoll.getLogoImageURL();
		final boolean hasSponsorImage = !TextUtils.isEmpty(logoImageURL);
		
		
		mPollClosedTextView.setVisibility( mPoll.isClosed()? View.VISIBLE : View.GONE);
		
		mSponsorImage.setVisibility( hasSponsorImage ? View.VISIBLE : View.GONE);
		// Clearing the URL first stops a previously bound logo from staying visible when the new
		// poll has none.
		mSponsorImage.setImageUrl(null);
		if (hasSponsorImage) {
			setPollImageUrl(logoImageURL);
		}
		
        clearAnswersContainer();
        mAnswersContainer.setVisibility(View.VISIBLE);
        mVotingInProgressContainer.setVisibility(View.GONE);
        
		for(final PollAnswer answer : mPoll.getAnswers()) {
			
			addAnswerToContainerView(pollsManager, mPoll, answer);
        }
        
        if(mPoll.isVoted()) {
        	handleResults(mPoll);
        }
	}
	
	private void setPollImageUrl(final String url) {
		if (mSponsorImage != null) {
			// Requests the logo at the size given by the dimension resources, by rewriting size
			// parameters in the URL through ImageUtils.
			final int width = mContext
					.getResources()
					.getDimensionPixelSize(R.dimen.poll_image_width);
			
			final int height = mContext
					.getResources()
					.getDimensionPixelSize(R.dimen.poll_image_height);
			
			final String sizedLogoImageURL = ImageUtils.replaceUrlParams(url, width, height);
			mSponsorImage.setImageUrl(sizedLogoImageURL);
		}
	}

	private void addAnswerToContainerView(final PollsManager pollsManager, final Poll poll, final PollAnswer answer) {
		
		// Inflated without a parent so that the LayoutParams built below are the ones used when
		// the row is added.
		final RelativeLayout singleAnswerContainer = (RelativeLayout) mInflater.inflate(R.layout.feed_item_text_poll_answer, null);
		final TextView answerTextView = (TextView) singleAnswerContainer.findViewById(R.id.feed_item_text_poll_answer_text);
		
		String answerText = answer.getText().trim();
		answerTextView.setText(answerText);
		View answerBg = singleAnswerContainer.findViewById(R.id.feed_item_text_poll_answer_percentage_container);
		// The bar starts scaled to the answer's share; for example, relative votes of 0.25 show a
		// quarter-width bar in the others-voted colour.
		showNonVotedPollAnswer(singleAnswerContainer,answerBg,(float) answer.getRelativeVotes());
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PollAnswer firstAnswer = poll.getAnswers().get(0);
		// The first answer gets no top margin and each later row gets 16 pixels, so spacing
		// appears only between rows.
		params.setMargins(0, answer.equals(firstAnswer) ? 0 : 16, 0, 0);
		mAnswersContainer.addView(singleAnswerContainer, params);
		// These tags let handleResults find a row by answer id and let the click handler read the
		// answer id back.
		singleAnswerContainer.setTag(R.id.polls_poll_id, poll.getId() );
		singleAnswerContainer.setTag(R.id.polls_poll_answer_id, answer.getId() );
		// Closed polls get no click listener, so their rows do nothing when tapped.
		if (!poll.isClosed()) {
			singleAnswerContainer.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked again at click time, because the bound poll may have been voted on
					// after the listener was attached.
					if(isVotingAllowed()) {
						pollsManager.voteOnPoll(poll, v.getTag(R.id.polls_poll_answer_id).toString());
						// INVISIBLE keeps the rows' space, so the layout does not collapse while
						// the progress view shows; onEvent restores the rows.
						mAnswersContainer.setVisibility(View.INVISIBLE);
						mVotingInProgressContainer.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	@Subscribe
	public void onEvent(PollsVoteEvent e) {
		Poll poll = e.getPoll();
		if(mPoll != null && mPoll.getId().equals(poll.getId())) {
			mAnswersContainer.setVisibility(View.VISIBLE);
			mVotingInProgressContainer.setVisibility(View.GONE);
			
			if(votedSuccessfully(e)) {
				mToaster.toast(poll.getThanksText());
				
				List<PollAnswer> pollAnswers = e.getPollVoteResponse().getAnswers();
				// Replaces the answers with the counts from the vote response before drawing, so
				// the percentages include the vote just made.
				poll.updateAnswers(pollAnswers);
				poll.setVoted(true);
				handleResults(poll);
				trackVote(poll);
			} else {
				mToaster.toast(R.string.polls_voting_error);
			}
		} 
	}

	private boolean votedSuccessfully(PollsVoteEvent e) {
		// A vote counts as successful when the event carries no error.
		return e.getError() == null;
	}
	
	/**
	 * Only rows present in mAnswersContainer are updated; an answer id with no matching tagged row
	 * is skipped. The answer marked as voted gets the highlighted style and an animated bar, while
	 * the other answers keep the bar set when the row was built.
	 */
	private void handleResults(Poll poll) {
		
		
		for(final PollAnswer answer: poll.getAnswers()) {
			
			final String answerId = answer.getId();
			String resultsPercentage = getResultsPercentage(answer.getRelativeVotes());
			
			View singleAnswerContainer = ViewUtils.findChildViewWithTag(mAnswersContainer, R.id.polls_poll_answer_id, answerId);
			if(singleAnswerContainer != null) {
			
				TextView answerTextView = (TextView) singleAnswerContainer.findViewById(R.id.feed_item_text_poll_answer_text);
				TextView percentageTextView = (TextView) singleAnswerContainer.findViewById(R.id.feed_item_text_poll_answer_percentage);
				if (!poll.isHideResults()) {
					percentageTextView.setText(poll.isHideResults() ? null : resultsPercentage);
				}
				if(answer.isVoted()) {
					View answerBg = singleAnswerContainer.findViewById(R.id.feed_item_text_poll_answer_percentage_container);
					displayVotedAnswer(singleAnswerContainer,answerTextView,percentageTextView);
					// The bar height is taken from the answer text's measured height, so the bar
					// covers the text.
					final int height = measureViewHeight(answerTextView);
					animatePollAnswer(height,answerBg,(float) answer.getRelativeVotes());
				} 
			}
		}
	}
	
	private void showNonVotedPollAnswer(RelativeLayout singleAnswerContainer,View view,float resultPerc) {
		final String defaultBg = Utils.getColor(mContext, R.color.poll_answer_bg_default);
		final String votedByOthersBg = Utils.getColor(mContext, R.color.poll_answer_votes_by_others_bg);
		String transpColor = getColorWithTransp30(defaultBg);
		
		final GradientDrawable bgUnder = getRoundedColoredBackgroundDrawable(transpColor); 
		singleAnswerContainer.setBackground(bgUnder);
		
		// scaleX is a fraction from 0 to 1 of the bar's full width.
		view.setScaleX(resultPerc);
		final GradientDrawable bg = getRoundedColoredBackgroundDrawable(votedByOthersBg); 
		view.setBackground(bg);
		
	}

	private void animatePollAnswer(int height,View view,float resultPerc) {
		// Replaces the bar's layout params with full width and the given height. The bar then
		// grows from scaleX 0 to the answer's share, starting after 350 ms and lasting 700 ms,
		// slowing toward the end.
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		view.setScaleX(0);
		final GradientDrawable bg = getRoundedColoredBackgroundDrawable(mPoll.getBackgroundColor()); 
		view.setBackground(bg);
		
		final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleX", 0f, resultPerc);
	    anim.setStartDelay(350);
	    anim.setDuration(700);
	    anim.setInterpolator(new DecelerateInterpolator());
	    anim.start();
	    
	}

	private int measureViewHeight(View view) {
      // Requires mContext to be an Activity. Measures with a width of at most the screen width and
      // an unbounded height, which gives the height the text needs when wrapped to the screen.
      WindowManager w = ((Activity) mContext).getWindowManager();
	  Point size = new Point();
	  w.getDefaultDisplay().getSize(size);	  
	  int measureWidth = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST);
	  int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	  view.measure(measureWidth, measureHeight);
	  return view.getMeasuredHeight();
	}

	private void displayVotedAnswer(View singleAnswerContainer,TextView answerTextView,TextView percentageTextView) {
		
		// The chosen answer's row gets the poll's colour at 70% opacity behind the full-colour
		// bar, with bold white text.
		final String transpColor = getColorWithTransp30(mPoll.getBackgroundColor());
		final GradientDrawable bgUnder = getRoundedColoredBackgroundDrawable(transpColor); 
		singleAnswerContainer.setBackground(bgUnder);

		final int white = getResources().getColor(android.R.color.white);
		
		answerTextView.setTypeface(null, Typeface.BOLD);
		answerTextView.setTextColor(white);

		percentageTextView.setTypeface(null, Typeface.BOLD_ITALIC);
		percentageTextView.setTextColor(white);
		
		
	}

	private GradientDrawable getRoundedColoredBackgroundDrawable(String color) {
		final GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException otherwise, so colour strings from the poll and from
		// Utils.getColor must use such a form.
		gd.setColor(Color.parseColor(color));
		gd.setCornerRadius(getResources().getDimension(R.dimen.poll_answer_corner_radius));
		return gd;
	}

	

	private String getResultsPercentage(double relativeVotes) {
		
		// Math.round rounds half up; for example, 0.456 becomes 45.6, which rounds to 46 and is
		// returned as "46%".
		final int percentage = (int) Math.round(relativeVotes * 100);
		return String.valueOf(percentage) + PERCENTAGE_CHAR;
	}

	private boolean isVotingAllowed() {
		return mPoll != null && ! mPoll.isVoted() && !mPoll.isClosed();
	}

	// Prefixes the colour with a hex alpha byte for 70% opacity
	private String getColorWithTransp30(String originalColor)
	{
		// For example, "#1A2B3C" loses its hash, and the alpha round(0.7 * 255) = round(178.5) =
		// 179 is hex "b3", giving "#b31A2B3C".
		final String s = originalColor.replace(HASHTAG_CHAR, "");
		final double opacity = 1 - TRANSPARENCY;
		final int alpha = (int) Math.round(opacity * 255);
		final String alphaStr = Integer.toHexString(alpha);
		
		return HASHTAG_CHAR + alphaStr + s;

	}
	
	private void trackVote(Poll poll) {
		
		// The event carries these parameters: the social feature, the feed entity id, the polls
		// voting action, the feed location, the poll id as the token, and the text poll type.
		final Map<String, Object> gaParams = Maps.newHashMap();
		gaParams.put(GaParams.FEATURE.getLabel(), GaFeature.SOCIAL.getLabel());
    	gaParams.put(GaParams.ID.getLabel(), getFeedId());
    	gaParams.put(GaParams.ACTION.getLabel(), GaEvent.SOCIAL_POLLS_VOTING.getLabel());
    	gaParams.put(GaParams.LOCATION.getLabel(), mFeedContext.getGaLocation().getLabel());
    	gaParams.put(GaParams.TOKEN.getLabel(), poll.getId());
    	gaParams.put(GaParams.TYPE.getLabel(), POLL_TYPE_TEXT);
    	mEasyTracker.trackEvent(GaEvent.FEATURE_CLICK, gaParams);
	}
	
	private String getFeedId(){
		// Returns null when there is no content or it has no original entity, so the ID parameter
		// sent in trackVote may be null.
		return mContent != null && mContent.getOriginalEntity() != null ? mContent.getOriginalEntity().getId() : null;
	}
    
    
}
