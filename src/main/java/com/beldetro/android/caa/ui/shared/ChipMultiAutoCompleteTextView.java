/*
 * Turns picked auto-complete suggestions into chips: each chip is a ChipImageSpan over the chip's
 * text, drawn as a bitmap with a background, the label and a delete icon at the right. Picking a
 * suggestion first stores its text through replaceText(CharSequence); the item click listener then
 * calls replaceText(text, object), which swaps the token before the cursor for a chip plus one
 * space, and addChip posts the same call. A chip is removed by a tap on its right edge, by
 * deleting its last character or the space after it (beforeTextChanged marks it and onTextChanged
 * removes it), or through removeChip(Object). replaceText(text, object) and removeChip(Object)
 * detach the TextWatcher around their own edits. Listeners hear of added and deleted chips and get
 * the text with chip text stripped.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.R;

import java.util.ArrayList;
import java.util.List;

public class ChipMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
	private Context mContext;
	/**
	 * Copy of the tokenizer given to setTokenizer, which replaceText(CharSequence, Object) uses to
	 * find where the token it replaces begins.
	 */
	private MultiAutoCompleteTextView.Tokenizer mTokenizer;
	
	/**
	 * The token is the text after the last ImageSpan before the cursor. Spans are read from the
	 * text argument when it is Spanned, else from the Editable given at construction.
	 */
	private static class SpanTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		private Editable mEditable;
		
		public SpanTokenizer(Editable editable) {
			mEditable = editable;
		}

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			Spanned spanned = text instanceof Spanned ? (Spanned) text : mEditable;
			// i becomes the furthest end among ImageSpans that overlap 0..cursor; e.g. "Ann bo"
			// with a chip over 0..3 and the cursor at 6 gives i = 3, the space skip below moves it
			// to 4, and the token is "bo".
			ImageSpan[] spans = spanned.getSpans(0, cursor, ImageSpan.class);
			int i = 0;
			
			if (spans.length > 0) {
				for (ImageSpan span : spans) {
					i = Math.max(i, spanned.getSpanEnd(span));
				}
			}
			
			while (i < cursor && text.charAt(i) == ' ') {
				i++;
			}
			
			// A chip that straddles the cursor ends after it, so i is clamped to keep the start
			// from passing the cursor.
			if (i > cursor) {
				i = cursor;
			}

			return i;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			// With no ImageSpan overlapping 0..cursor the end is the whole text length; otherwise
			// it is the largest span end, e.g. a chip over 0..3 with the cursor at 6 gives 3.
			int len = text.length();
			Spanned spanned = text instanceof Spanned ? (Spanned) text : mEditable;
			ImageSpan[] spans = spanned.getSpans(0, cursor, ImageSpan.class);
			if (spans.length != 0) {
				len = 0;
				if (spans.length > 0) {
					for (ImageSpan span : spans) {
						len = Math.max(len, spanned.getSpanEnd(span));
					}
				}
			}
			
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			// Adds no separator; replaceText(CharSequence, Object) inserts the trailing space
			// itself.
			return text;
		}
	}
	
	public interface OnChipListChangedListener {
		/**
		 * Called by replaceText(CharSequence, Object) with the chip text and object, and by
		 * removeChip(ChipImageSpan) with the span's source and object.
		 */
		public void onChipAdded(String chipText, Object chipObject);
		public void onChipDeleted(String chipText, Object chipObject);
	}
	
	public interface OnTextChangedListener {
		/**
		 * Receives getTextWithoutChips() after each text change while the watcher is attached.
		 */
		public void onTextChanged(String text);
	}
	
	private OnChipListChangedListener mOnChipListChangeListener;
	private OnTextChangedListener mOnTextChangeListener;
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Carries the chip found in beforeTextChanged to onTextChanged of the same edit.
		private ChipImageSpan mChipToDelete = null;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ChipImageSpan chip = mChipToDelete;
			// Cleared before removeChip runs, because removeChip deletes text and so calls this
			// watcher again while it is still attached.
			mChipToDelete = null;
			if (chip != null) {
				removeChip(chip);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Only a single-character deletion such as a backspace (count 1, after 0) can remove a
			// chip.
			if (count == 1 && after == 0) {
				ChipImageSpan[] chips = getText().getSpans(0, getText().length(), ChipImageSpan.class);
				// The character about to be deleted.
				char prevChar = getText().charAt(start); 
				for (int i = 0; i < chips.length; i++) {
					ChipImageSpan chip = chips[i];
					int endChip = getText().getSpanEnd(chip) - 1;
					// Matches when that character is the chip's last one, or a space right after
					// the chip; e.g. chip "Ann" over 0..3 with a space at 3 matches a delete at 2
					// or at 3. If several chips match, the last one in the array wins.
					if (endChip == start || endChip+1 == start && prevChar == ' ') {
						mChipToDelete = chip;
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mOnTextChangeListener != null) {
				mOnTextChangeListener.onTextChanged(getTextWithoutChips());
			}
		} 
	};
	
	/**
	 * Down position kept so ACTION_UP or ACTION_CANCEL can tell a tap from a drag.
	 */
	private float mTouchDownEventX;
	private float mTouchDownEventY;
	
	public ChipMultiAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public ChipMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ChipMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Chip bitmap height from resources; createChipImageSpan may raise it for one chip and then
	 * restores it.
	 */
	private int mChipHeight;
	/**
	 * Width of the delete area at the chip's right, used both when drawing and in the hit test of
	 * findChipToDelete.
	 */
	private int mDeleteWidth;
	private int mChipTextColor;
	private Drawable mBackroundDrawable;
	private Drawable mDeleteDrawable;
	/**
	 * Suggestion text saved by replaceText(CharSequence) and used when the item click arrives.
	 */
	private CharSequence mTextToReplaceDelayed;
	
	private void init(Context context) {
		mContext = context;
		
		//The chip is inserted on item click, using the text stored by replaceText(CharSequence)
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item at the clicked position becomes the chip's object.
				replaceText(mTextToReplaceDelayed, getAdapter().getItem(position));
			}
		});
		
		// The tokenizer keeps this Editable to read spans from when it is given text that is not
		// Spanned.
		setTokenizer(new SpanTokenizer(getText()));
        
        Resources res = context.getResources();
		mChipHeight = res.getDimensionPixelOffset(R.dimen.chip_height);
		mDeleteWidth = res.getDimensionPixelOffset(R.dimen.chip_delete_width);
		mChipTextColor = res.getColor(R.color.text_grey);
		
		mBackroundDrawable = res.getDrawable(R.drawable.chips_bg);
		
		// A new BitmapDrawable with CENTER gravity draws the cross at its own size in the middle
		// of its bounds instead of stretching it over the delete area.
		BitmapDrawable deleteIconDrawable = new BitmapDrawable(res, ((BitmapDrawable)res.getDrawable(R.drawable.ic_chip_cross)).getBitmap());
		deleteIconDrawable.setGravity(Gravity.CENTER);
		
		// The transparent shape under the cross gives the layer an intrinsic size of delete width
		// by chip height.
		ShapeDrawable deleteIconArea = new ShapeDrawable();
		deleteIconArea.setIntrinsicHeight(mChipHeight);
		deleteIconArea.setIntrinsicWidth(mDeleteWidth);
		deleteIconArea.setAlpha(0);//to fill space
		mDeleteDrawable = new LayerDrawable(new Drawable[] { deleteIconArea, deleteIconDrawable });
		
        addTextChangedListener(mTextWatcher);
	}
	
	@Override
	//Only stores the text; the chip is created later on item click.
	protected void replaceText(CharSequence text) {
		mTextToReplaceDelayed = text;
	}
	
	/**
	 * Replaces the token before the cursor with a chip and a space; with the watcher detached,
	 * neither the chip-deletion check nor the text listener runs for these edits.
	 */
	private void replaceText(CharSequence text, Object object) {
		removeTextChangedListener(mTextWatcher);
		setEnabled(false);
		clearComposingText();
		
	    Editable editable = getText();
	    int end = getSelectionEnd();
	    // E.g. "Ann bo" with the cursor at 6 gives start 4, so "bo" is replaced.
	    int start = mTokenizer.findTokenStart(editable, end);
	    
	    SpannableString spannableChip = createSpannableChipString(text, object);
	    
	    editable.replace(start, end, mTokenizer.terminateToken(spannableChip));
	    // A single space is inserted after the new chip, which the tokenizer skips when finding
	    // the next token.
	    ImageSpan[] chips = getText().getSpans(start, end, ChipImageSpan.class);
	    if (chips.length > 0) {
		    int endSpan = editable.getSpanEnd(chips[chips.length - 1]);
	        editable.insert(endSpan, " ");
	    }
	    
		if (mOnChipListChangeListener != null) {
			mOnChipListChangeListener.onChipAdded(text.toString(), object);
		}
		addTextChangedListener(mTextWatcher);
		setEnabled(true);
	}
	
	public void setOnChipListChangeListener(OnChipListChangedListener listener) {
		mOnChipListChangeListener = listener;
	}
	
	public void setOnTextChangeListener(OnTextChangedListener listener) {
		mOnTextChangeListener = listener;
	}
	
	public void addChip(final String text) {
		// Chips added with a null object are ignored by removeChip(Object) and getChipModelList().
		addChip(text, null);
	}
	
	//Posted to the UI thread, so it can be called from non-UI threads
	public void addChip(final String text, final Object object) {
		post(new Runnable() {
			@Override
			public void run() {
				// Runs against the cursor position at the time the post executes, replacing
				// whatever token then lies before it.
				replaceText(text, object);
			}
		});
		
	}
	
	private SpannableString createSpannableChipString(CharSequence text, Object object) {
		SpannableString chipText = new SpannableString(text);
		// Exclusive at both ends, so text typed right before or after the chip is not drawn into
		// its span.
		chipText.setSpan(createChipImageSpan(text, object), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
	    return chipText;
	}
	
	/**
	 * Draws the chip using the view's own TextPaint, temporarily changed for size, typeface and
	 * colour; the paint must be restored at the end because the field text is drawn with it.
	 */
	private ImageSpan createChipImageSpan(CharSequence text, Object object) {
		// get view paint properies
		TextPaint paint = getPaint();
		float defaultSize = paint.getTextSize();
		int defaultColor = paint.getColor();
		Typeface defaultTypeface = paint.getTypeface();
		//Layout properties constants
		int chipLeftPadding = (int) Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
		
		float maxChipWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		//update Paint with the chip text properties
		float textSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
		Typeface font = TypefaceUtil.getRobotoRegular(mContext);
    	paint.setTypeface(font);
		paint.setColor(mChipTextColor);
		float spaceCharLen[] = new float[1];
		paint.getTextWidths(" ", spaceCharLen);
		
		// Text width limit is the smaller of the dimension and the content width minus left
		// padding, delete area and one space; e.g. content 300, padding 20, delete 40, space 8
		// gives 232.
		float maxTextWidthAllowed = Math.min(getResources().getDimension(
				R.dimen.chip_max_text_width), maxChipWidth - chipLeftPadding
				- mDeleteWidth - spaceCharLen[0]);
		
		CharSequence ellipsizedText = TextUtils.ellipsize(text, paint,
				maxTextWidthAllowed, TextUtils.TruncateAt.END);
		// get the correct length of (potentially) modified text
		int actualChipWidth = (int) Math
				.floor(paint.measureText(ellipsizedText, 0,ellipsizedText.length()) + chipLeftPadding + mDeleteWidth);
		    
		Rect textBounds = new Rect();
		paint.getTextBounds((String) ellipsizedText, 0, ellipsizedText.length(), textBounds);
		int textHeight = textBounds.bottom - textBounds.top;

		// The chip grows so it is at least 10 px taller than the text; e.g. chip 32 and text 25
		// gives 35. The old height is restored below so later chips start from the resource value.
		int originalChipHeight = mChipHeight;
		if (textHeight > mChipHeight - 10) {
			mChipHeight = textHeight + 10;
		}
		
		Bitmap tmpBitmap = Bitmap.createBitmap(actualChipWidth, mChipHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(tmpBitmap);

		mBackroundDrawable.setBounds(0, 0, actualChipWidth, mChipHeight);
		mBackroundDrawable.draw(canvas);
		
		// Centres the baseline vertically; ascent is negative, so height 32, ascent -15 and
		// descent 4 give 16 + 5.5 = 21.5.
		float textYOffset = mChipHeight / 2 - (paint.descent() + paint.ascent()) / 2;
		
		canvas.drawText(ellipsizedText, 0,
				ellipsizedText.length(), chipLeftPadding, textYOffset, paint);

		mDeleteDrawable.setBounds(actualChipWidth - mDeleteWidth, 0, actualChipWidth, mChipHeight);
		mDeleteDrawable.draw(canvas);
		
		Drawable result = new BitmapDrawable(getResources(), tmpBitmap);
	    // ImageSpan sizes the chip from these bounds.
	    result.setBounds(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());

	    // The source keeps the full, unellipsized text, which removeChip reports through
	    // getSource().
	    ImageSpan imageSpan = new ChipImageSpan(object, result, text.toString(), ImageSpan.ALIGN_BOTTOM); 
	    
	    //restore original paint and layout vaLUES
	    paint.setTextSize(defaultSize);
	    paint.setColor(defaultColor);
		paint.setTypeface(defaultTypeface);
		mChipHeight = originalChipHeight;

	    return imageSpan;
	}
	
	@Override
	public void setTokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
		mTokenizer = tokenizer;
		super.setTokenizer(mTokenizer);
	}
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Super runs first, so normal cursor and selection handling happens before the chip hit
		// test.
		boolean result = super.onTouchEvent(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			mTouchDownEventX = x;
			mTouchDownEventY = y;
		}

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// A release within 13 px of the press on both axes counts as a tap; ACTION_CANCEL is
			// treated the same way.
			if (Math.abs(mTouchDownEventX - x) < 13 && Math.abs(mTouchDownEventY - y) < 13) {
				
				int pressedLine = getLineAtVerticalCoordinate(y);
				float newX = convertToLocalHorizontalCoordinate(x);

				ChipImageSpan chipToDelete = findChipToDelete(pressedLine,
						newX);
				if (chipToDelete != null) {
					removeChip(chipToDelete);
				}
			}
		}

		return result;
	}
	
	/**
	 * Converts a view x to a layout x by removing padding, clamping into the content area and
	 * adding the horizontal scroll.
	 */
	float convertToLocalHorizontalCoordinate(float x) {
		x -= getTotalPaddingLeft();
		// Clamp the position to inside of the view.
		x = Math.max(0.0f, x);
		x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
		x += getScrollX();
		return x;
	}

	private int getLineAtVerticalCoordinate(float y) {
		// Get y-coord
		y -= getTotalPaddingTop();

		// Clamp the position to inside of the view.
		y = Math.max(0.0f, y);
		// Clamped into the content area and shifted by the vertical scroll before asking the
		// layout for the line.
		y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
		y += getScrollY();

		return getLayout().getLineForVertical((int) y);
	}
	
    /**
     * Deletes the chip's text and any spaces after it, then notifies the listener; e.g. "Ann  bo"
     * with a chip over 0..3 deletes 0..5 and leaves "bo".
     */
    private void removeChip(ChipImageSpan chip) {
    	Spannable spannable = getText();
    	int spanStart = spannable.getSpanStart(chip);
    	int spanEnd = spannable.getSpanEnd(chip);
    	
    	Editable text = getText();
		while ((spanEnd >= 0) && (spanEnd < text.length()) && (text.charAt(spanEnd) == ' ')) {
            spanEnd++;
        }
        
    	spannable.removeSpan(chip);
    	
    	// When the span is no longer in the text getSpanStart returns -1 and nothing is deleted,
    	// yet the listener below is still called.
    	if (spanStart >= 0 && spanEnd > 0) {
    		text.delete(spanStart, spanEnd);
    	}
    	
		if (mOnChipListChangeListener != null) {
			mOnChipListChangeListener.onChipDeleted(chip.getSource(), chip.getObject());
		}
    	
    }

    /**
     * Finds the first chip whose object is the same reference as the argument and removes it; a
     * null argument removes nothing.
     */
    public void removeChip(Object object) {
    	removeTextChangedListener(mTextWatcher);
    	if (object != null) {
	    	Editable editable = getText();
			ChipImageSpan[] chips = editable.getSpans(0, editable.length(), ChipImageSpan.class);
			
			for (int i = 0; i < chips.length; i++) {
				ChipImageSpan chip = chips[i];
				Object chipObject = chip.getObject();
				if (chipObject != null && chipObject == object) {
					removeChip(chip);
					break;
				}
			}	
    	}
		addTextChangedListener(mTextWatcher);
    }
    
    /**
     * The delete zone runs from the chip's right edge minus the delete width plus 10 to the right
     * edge plus 5; e.g. edge 200 and width 40 give 170..205. The first chip in span order whose
     * zone and line contain the tap is returned.
     */
    private ChipImageSpan findChipToDelete(int pressedLine, float pressedX) {
		ChipImageSpan[] chips = getText().getSpans(0, getText().length(), ChipImageSpan.class);
    	
    	ChipImageSpan chipToDelete = null; 
    	for (int i = 0; i < chips.length; i++) {
    		ChipImageSpan chip = chips[i];
			int end = getText().getSpanEnd(chip);
			int chipLine = getLayout().getLineForOffset(end);
	    	float rightChipCoord = getLayout().getPrimaryHorizontal(end);
	    	float deleteAreaRightBorder = rightChipCoord + 5;
			float deleteAreaLeftBorder = rightChipCoord - mDeleteWidth + 10;
			if (pressedLine == chipLine  && pressedX >= deleteAreaLeftBorder && pressedX <= deleteAreaRightBorder) {
				chipToDelete = chip;
				break;
			} 
    	}
       	
    	return chipToDelete;
    }
    
	public List<String> getChipList() {
		List<String> selections = new ArrayList<String>();
	    Editable editable = getText();
	    String text = editable.toString();
	    // Collects the text under every ImageSpan, not only chips, and returns the full text even
	    // where the chip shows it ellipsized.
	    ImageSpan[] chips = editable.getSpans(0, editable.length(), ImageSpan.class);
	    
		for (ImageSpan chip : chips) {
			int startChip = editable.getSpanStart(chip);
			int endChip = editable.getSpanEnd(chip);
			selections.add(text.substring(startChip, endChip));
		}
		
		return selections;
	}
	
	public List<Object> getChipModelList() {
		List<Object> selections = new ArrayList<Object>();
	    Editable editable = getText();
	    ChipImageSpan[] chips = editable.getSpans(0, editable.length(), ChipImageSpan.class);
	    
		for (ChipImageSpan chip : chips) {
			Object chipObject = chip.getObject();
			// Chips with a null object, such as those from addChip(String), are skipped.
			if (chipObject != null) {
				selections.add(chip.getObject());
			}
		}
		
		return selections;
	}

	public List<ChipImageSpan> getChipListWithObjects() {
		// Includes every chip, also those with a null object.
		List<ChipImageSpan> selections = new ArrayList<ChipImageSpan>();
	    Editable editable = getText();
	    ChipImageSpan[] chips = editable.getSpans(0, editable.length(), ChipImageSpan.class);
	    
		for (ChipImageSpan chip : chips) {
			selections.add(chip);
		}
		
		return selections;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// Clearing this flag lets the keyboard show the editor action on the enter key.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return conn;
	}
	
	/**
	 * ImageSpan that also carries the caller's object; its source is the full chip text.
	 */
	public static class ChipImageSpan extends ImageSpan {
		private Object mObject;
		
		public ChipImageSpan(Object object, Drawable drawable, String source, int verticalAlignment) {
			super(drawable, source, verticalAlignment);
			mObject = object;
		}
		
		public Object getObject() {
			return mObject;
		}
		
	    @Override
	    public String toString() {
	    	return getSource();
	    }
	}
	
	public String getTextWithoutChips() {
		// Works on a copy, so the field keeps its chips; e.g. "Ann bo" with a chip over 0..3
		// returns " bo", keeping the space.
		SpannableStringBuilder text = new SpannableStringBuilder(getText());
		ImageSpan[] chips = text.getSpans(0, text.length(), ImageSpan.class);
		for (ImageSpan chip : chips) {
			// Removes only the text under each chip span; typed text is kept.
			int start = text.getSpanStart(chip);
			int end = text.getSpanEnd(chip);
			if (start >= 0 && end > start) {
				text.delete(start, end);
			}
		}
		return text.toString();
	}
}
