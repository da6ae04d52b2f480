/*
 * Static helpers for Android views. They add live or new flag images and other drawables to text
 * as image spans. They set text, visibility, listeners, backgrounds and children while allowing
 * many of the view arguments to be null. They keep padding when a background is swapped, and they
 * search children by tag. Both title-flag methods choose a drawable from the programme's live or
 * new state and pass it to setTitleTextWithFlag, which places the image on a trailing padding
 * character. The null-tolerant setters do nothing when the view is missing, so callers can pass
 * optional views from layouts that may not contain them.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.ui.shared.lists.ListViewWithMultipleScrollListeners;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import epg.EpgProgramme;
import epg.ScheduleListItem;
import epg.ScheduleProgramme;

import images.ZeeNetworkImageView;

public class ViewUtils {

	/**
	 * Returns without change if the view, the title or the item is null. Live takes precedence
	 * over new, and a programme that is neither gets the plain title. An empty title gets
	 * ALIGN_BOTTOM instead of ALIGN_BASELINE.
	 */
	public static void updateTitleTextViewWithFlags(Context context, TextView titleTextView, String title, ScheduleListItem scheduleListItem) {
        if (titleTextView == null || title == null || scheduleListItem == null) {
            return;
        }

        ScheduleProgramme scheduleProgramme = scheduleListItem.getProgramme();

        if (scheduleProgramme.isLive()) {
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_live_flag, TextUtils.isEmpty(title) ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE);
            setTitleTextWithFlag(titleTextView, title, imageSpan);
        } else if(scheduleProgramme.isNew()){
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_new_flag, TextUtils.isEmpty(title) ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE);
            setTitleTextWithFlag(titleTextView, title, imageSpan);
        } else {
        	titleTextView.setText(title);
        }
    }

	/**
	 * Same decision as the ScheduleListItem overload, applied directly to an EpgProgramme: live
	 * first, then new, otherwise plain text.
	 */
	public static void updateTitleTextViewWithFlags(Context context, TextView titleTextView, String title, EpgProgramme epgProgramme) {
		if (titleTextView == null || title == null || epgProgramme == null) {
			return;
		}

		if (epgProgramme.isLive()) {
			ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_live_flag, TextUtils.isEmpty(title) ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE);
			setTitleTextWithFlag(titleTextView, title, imageSpan);
		} else if(epgProgramme.isNew()){
			ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_new_flag, TextUtils.isEmpty(title) ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE);
			setTitleTextWithFlag(titleTextView, title, imageSpan);
		} else {
			titleTextView.setText(title);
		}
	}

	/**
	 * The span always covers only the last character. For "News" the text becomes "News  " (length
	 * 6), and the span covers 5..6, so the image replaces the second space and the first space
	 * separates it from the title. An empty title becomes " " with the span covering 0..1. Because
	 * the span is exclusive at both ends, text inserted at its edges is not drawn as part of the
	 * image.
	 */
	public static void setTitleTextWithFlag(TextView titleTextView, String title, Object span) {
		String paddingLength = TextUtils.isEmpty(title) ? " " : "  ";

		Spannable spannable = new SpannableString(title + paddingLength);
		spannable.setSpan(span, spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		titleTextView.setText(spannable);
	}
    public static CharSequence setDrawableToBeginning(Context context, CharSequence text, int drawableResourceId){
    	// A resource id of zero or below means there is no drawable, and the text is returned
    	// unchanged.
    	if (drawableResourceId <= 0) {
			return text;
		}
    	Drawable drawable = context.getResources().getDrawable(drawableResourceId);
    	return setDrawableToBeginning(text, drawable);
    }
    /**
     * Sets a Drawable image to the beginning of the text
     * @param text text to be processed
     * @param drawable Drawable to put in the text
     * @return Charsequence with a Drawable image at the beginning
     */
	public static CharSequence setDrawableToBeginning(CharSequence text, Drawable drawable) {

		// A null drawable leaves the text untouched.
		if (drawable != null) {
			// The image span covers index 1..2, so it replaces the second of the four spaces,
			// leaving one space before the image and two before the text. For example, "Hi"
			// becomes "    Hi" with the image at index 1. The bounds are set to the intrinsic size
			// because an ImageSpan built from a Drawable measures itself from those bounds.
			text = "    " + text;
			Spannable ss = new SpannableString(text);
			drawable.setBounds(0, 0,
					drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan is = new ImageSpan(drawable,
					DynamicDrawableSpan.ALIGN_BASELINE);
			ss.setSpan(is, 1, 2, 0);
			return ss;
		}
		
		return text;
	}
	
	/**
     * Sets a Drawable image to the end of the text
     * @param context context
     * @param text text to be processed
     * @param textView the text view where to apply the image
     * @param drawableResourceId Drawable id
     */
	public static void setDrawableToEnd(Context context, final String text, 
			final TextView textView, final int drawableResourceId) {
		// With no image the text is set as is and no layout check is posted.
		if (drawableResourceId <= 0) {
			textView.setText(text);
			return;
		}

		String spaces = "  ";
		// Two trailing spaces are appended and the image replaces the last one, so one space
		// separates it from the text.
		Spannable ss = new SpannableString(text + spaces);
		
		int len = ss.length();

		ImageSpan is = new ImageSpan(context, drawableResourceId,
				DynamicDrawableSpan.ALIGN_BASELINE);
		ss.setSpan(is, len - 1, len, 0);
		textView.setText(ss);
		
		//! If the image ended up alone on the last line, increases the line spacing
		textView.post(new Runnable() {
			@Override
			public void run() {
				// This runs after the text view has laid out the new text, so the line count and
				// layout reflect it. In the string form the image character is a plain space, so a
				// last line holding only the image trims to empty.
				String string = textView.getText().toString();
				int numberOfLines = textView.getLineCount();
				if (numberOfLines > 1) {
					Layout layout = textView.getLayout();
					int startOfLastLine = layout.getLineStart(numberOfLines - 1);
					String lastLineText = string.substring(startOfLastLine).trim();
					if(TextUtils.isEmpty(lastLineText)){
						textView.setLineSpacing(0.0f, 1.2f);
					}
					
				}
			}
		});
		
	}

	/**
	 * Empty text is still set, but visibility is only forced to VISIBLE for non-empty text. An
	 * empty value leaves the view's current visibility as it was, unlike the overload that takes
	 * visibilityIfEmpty.
	 */
	public static void setTextIfPresent(TextView textView, CharSequence text) {
		if (textView != null) {
			textView.setText(text);
			if (!TextUtils.isEmpty(text)) {
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setTextIfPresent(TextView textView, CharSequence text, int visibilityIfEmpty) {
		if (textView != null) {
			setTextOrHide(textView, text, visibilityIfEmpty);
		}
	}

	/**
	 * This method is not null-tolerant, so the view must exist. Empty or null text gives the view
	 * visibilityIfEmpty, and anything else makes it VISIBLE.
	 */
	public static void setTextOrHide(TextView textView, CharSequence text, int visibilityIfEmpty) {
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? visibilityIfEmpty : View.VISIBLE);
	}

	/**
	 * After setting the string resource, the view is always made visible.
	 */
	public static void setTextIfPresent(TextView textView, int stringResource) {
		if (textView != null) {
			textView.setText(stringResource);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public static void setImageUrlIfPresent(ZeeNetworkImageView imageView, String url) {
		if (imageView != null) {
			imageView.setImageUrl(url);
		}
	}

	public static void setVisibilityIfPresent(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setBackgroundDrawableIfPresent(View view, Drawable drawable) {
		if (view != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setOnClickListenerIfPresent(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * The text must be non-null because its length places the cursor after the last character.
	 */
	public static void setTextWithCursorAtTheEnd(EditText editText, String text) {
		editText.setText(text);
		editText.setSelection(text.length());
	}

	// View.findViewById wrapper with generics
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View parent, int id) {
		// The cast is unchecked, so choosing the wrong T surfaces as a ClassCastException where
		// the caller assigns the result.
		return (T) parent.findViewById(id);
	}

	// Activity.findViewById wrapper with generics
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity parent, int id) {
		return (T) parent.findViewById(id);
	}

	public static void addViewNullSafe(ViewGroup parent, View view) {
		if (parent != null && view != null) {
			parent.addView(view);
		}
	}

	// sets a new onscroll listener or in case of ListViewWithMultipleScrollListeners just adds a new scroll listener
	public static void addOrSetOnScrollListener(AbsListView listView, AbsListView.OnScrollListener onScrollListener) {
		// The instanceof check is false for null, so a null list falls to the second branch, which
		// ignores it. A multi-listener list adds the listener and keeps the existing ones, while
		// any other list replaces its single listener.
		if (listView instanceof ListViewWithMultipleScrollListeners) {
			((ListViewWithMultipleScrollListeners) listView).addOnScrollListener(onScrollListener);
		} else if (listView != null) {
			listView.setOnScrollListener(onScrollListener);
		}
	}

    public static void setTransitionDrawableRetainingPadding(View view, Drawable[] drawables) {
	    if (view != null) {
	        TransitionDrawable transition = new TransitionDrawable(drawables);
            // The transition starts immediately and runs for 1000 ms from the first layer to the
            // second.
            transition.startTransition(1000);
            setBackgroundDrawableRetainingPadding(view, transition);
        }
    }

	public static void setBackgroundDrawableRetainingPadding(View view, Drawable drawable) {
		if (view != null) {
			// The padding is read first because setting a background drawable applies that
			// drawable's own padding. Restoring it afterwards keeps the view's original insets.
			int left = view.getPaddingLeft();
			int top = view.getPaddingTop();
			int right = view.getPaddingRight();
			int bottom = view.getPaddingBottom();
			view.setBackgroundDrawable(drawable);
			view.setPadding(left, top, right, bottom);
		}
	}

	public static boolean isFeedActivity(Context context) {
		// Returns false for a null context or any other activity type.
		return context instanceof HomeActivity ||
				context instanceof EntityMasterDetailActivity ||
				context instanceof TvRoomsRoomActivity;
	}

	public static View findChildViewWithTag(ViewGroup parent, int keyId, Object tag) {
		View result = null;
		if (parent != null) {
			final int COUNT = parent.getChildCount();
			// The loop does not stop at the first match, so if several children carry an equal tag
			// under keyId, the last one is returned. The result is null when the parent is null or
			// nothing matches.
			for (int n = 0; n < COUNT; ++n) {
				final View CHILD = parent.getChildAt(n);
				Object viewHolder = CHILD.getTag(keyId);
				if (viewHolder != null && viewHolder.equals(tag)) {
					result = CHILD;
				}
			}
		}
		return result;
	}

	public static boolean isVisible(View v) {
		// A null view counts as not visible, and so do both INVISIBLE and GONE.
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
