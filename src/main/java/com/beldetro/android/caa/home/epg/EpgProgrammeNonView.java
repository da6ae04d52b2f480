/*
 * Draws one programme cell of the programme guide straight onto a canvas lent by its
 * EpgProgrammePager, with no View of its own, and handles that cell's touches. Paints, dimensions
 * and the shared booking-button and bar geometry are static and set up once in
 * ensureStaticsInitialised; each instance keeps only its programme stub, text, images and live
 * values. The usual flow is the constructor, then setStub (which sets width and either creates a
 * booking button or registers live-data listeners), then draw, which lazily runs updateText and
 * then doDraw, directly or through an optional bitmap cache. Image loads, star, buzz and audience
 * callbacks, and touches all change fields and call invalidate, which marks the cache stale and
 * asks the pager to redraw. reset, onDetachedFromWindow and onAttachedToWindow stop and restart
 * loads and listeners so an instance can be reused for another programme.
 */
package com.beldetro.android.caa.home.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.buzz.model.BuzzItem;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.ui.bookings.BookingButtonHost;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.starwatch.StarwatchActivity;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.zstats.ZStatsManager;
import com.beldetro.android.caa.zstats.trending.ZStatsTrend;

import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

import images.ZeeImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.VolleyError;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Draws a single EPG programme without a view of its own; it is hosted and invalidated by an EpgProgrammePager.
 */
public class EpgProgrammeNonView implements StarwatchManager.BroadcastEventStarsListener, ZStatsManager.MasterbrandTrendListener, BuzzManager.BuzzListener, BookingButtonHost {

    /**
     * Master switch for the bitmap draw cache: while it is false, setUseDrawCache returns at once
     * and draw always calls doDraw directly, so no cache bitmap is ever allocated.
     */
    private static boolean USE_DRAW_CACHE = false;

    EpgProgrammePager pager; //the pager which is holding this pager item (view or non-view)
    /**
     * The programme picture; updateText gives it its URL, and its load callback stores the bitmap
     * and calls invalidate.
     */
    ImageNonView image = new ImageNonView();
    /**
     * Recomputed in setStub and updateText; in doDraw it chooses live drawing (progress bar,
     * audience or buzz bars, zeeing images) over future drawing (booking button).
     */
    boolean isOnNow;
    EpgProgrammeStub stub;
    EpgChunkStubs stubContainer;
    /**
     * Last star list received by onGotStars; updateZeeing rebuilds zeeingImages from it, and reset
     * sets it back to null.
     */
    List<StarwatchNowViewingStar> starsZeeingList;
    /**
     * When false, draw calls updateText before painting; reset clears it, and updateZeeing clears
     * it whenever images appear, because they narrow the space left for the title.
     */
    boolean textValid;
    /**
     * Never holds more than mMaxZeeingImages entries, as addZeeingImageIfPossible enforces; doDraw
     * draws them only while the programme is on now.
     */
    List<ZeeingImageNonView> zeeingImages = new ArrayList<>();
    BookingButton bookingButton; //if this is null, no booking button is displayed

    /**
     * Each flag is a separate bit so listeningFlags can hold any mix; deregisterListeners tests
     * the bits to know which managers to detach from.
     */
    private static final int LISTENING_USER = 0x01; //if this flag is set, we're listing for who else is looking at this bcast event
    private static final int LISTENING_ZSTATS = 0x02; //if this flag is set, we're listening for zstats (audience) measurements
    private static final int LISTENING_BUZZ      = 0x04; //if this flag is set, we're listening for buzz measurements
    /**
     * Any nonzero value makes registerListeners return early, so listeners are not added twice;
     * deregisterListeners always sets it back to 0.
     */
    int listeningFlags; //a combination of the LISTENING_ flags defined above

    /** if we're using a draw cache, then we draw into this bitmap, rather than directly to the canvas. */
    Bitmap drawCacheBitmap;
    /**
     * Set false by invalidate, updateText and setUseDrawCache, and set by draw to the result of
     * rendering into the cache.
     */
    boolean drawCacheValid; //true if cache is valid
    boolean useDrawCache;
    /**
     * A single canvas per item, bound to drawCacheBitmap when setUseDrawCache allocates that
     * bitmap.
     */
    Canvas drawCacheCanvas = new Canvas();
    /**
     * Read from a boolean resource; when true, doDraw uses the wide layout with two dividers, text
     * labels, a buzz bar and an audience bar together.
     */
    private boolean mShowBothAudienceAndBuzz;

    /**
     * Filled by Utils.ellipsizeString in updateText; the second entry stays null when the title
     * fits on one line.
     */
    String[] titleLines = new String[2];
    boolean pressed;
    /**
     * -1 means the title has not been measured since the last reset; otherwise it holds what
     * ellipsizeString returned.
     */
    float lastCharSecondLineMeasure = -1f;
    String time;
    /**
     * Computed in setWidth from the layout; updateText subtracts a further zeeing image width from
     * a local copy when images are present.
     */
    float maxTextWidth;
    /** current width of this EPG item - will be 0 if not known (eg. item hasn't been measured yet) */
    int width;

    /**
     * Instances belong to the item so setWidth can give them this item's bounds; doDraw uses On
     * when the broadcast event id is positive and Off otherwise.
     */
    Drawable programmeViewBackgroundOn;
    Drawable programmeViewBackgroundOff;

    /**
     * X of the first zeeing image, set by setWidth to sit left of the audience bar or near the
     * right edge; in the wide layout doDraw recomputes it on every draw.
     */
    int zeeingX;

    /**
     * Defaults restored by reset; the float values are the fractions passed to the bars, with
     * buzzValue clamped to 0..1 in onGotBuzz.
     */
    String buzzWord = "Quiet";
    float buzzValue;
    String audienceWord = "Cool";
    float audienceValue;

    /**
     * Divider x positions measured back from the right edge in setWidth, used only in the wide
     * layout.
     */
    float tabletDivider1, tabletDivider2;

    /**
     * Set through setOnBookingButtonClickListener and called by onTouchUp, with the pager as the
     * clicked view, when a pressed booking button is released as a click.
     */
    View.OnClickListener bookingClickListener;

    /**
     * Paints and measurements from here on are shared by every item and configured once in
     * ensureStaticsInitialised, so a change to one affects all items.
     */
    final static Paint coralPaintFill = new Paint();
    static Paint coralPressedPaintFill;
    final static Paint greyPaintFill = new Paint();
    static int contentHeight;
    static int leftMargin;
    static float titleLine1Baseline;
    static float titleLine2Baseline;
    static float ratingWordsBaseline;
    static TextPaint timePaint;
    static float timeBaseline;
    static Paint dividerPaint;
    static TextPaint tabletLabelPaint;
    static TextPaint tabletRatingWordPaint;
    static int bgPadding;
    static Drawable newFlagDrawable;
    static Drawable liveFlagDrawable;
    static int durationBarHeight;
    static TextPaint titlePaint;
    static float titleLeft;
    static TextPaint loadingPaint;
    /** this is the position of the left edge of the bitmap itself in the epg item view */
    static int bitmapLeftPosition;
    /** this is the position of the top edge of the bitmap inside the item */
    static float paddingTopOfPicture;
    static int paddingLeftOfPicture;
    static Paint noImagePaint;

    //tablet zstats/buzz
    static StaticProgressIndicator audienceBar;
    /**
     * audienceBar is one shared instance: each item's setWidth sets its bounds and doDraw swaps
     * its full drawable, so it reflects the last item that set them.
     */
    static float audienceBarWidth, audienceBarHeight;
    static float paddingAboveAudienceBar, audienceLabelBaseline;
    static float tabletDividerTop, tabletDividerBottom1, tabletDividerBottom2;

    //phone zstats/buzz
    static int spacingTiny, spacingSmall;

    //zeeing db
    static final Paint zeeingPaint = new Paint();
    /**
     * Scratch rectangles reused by every zeeing image draw to avoid allocation; their values only
     * mean anything during a single draw call.
     */
    static final Rect rcZeeingSrc = new Rect();
    static final Rect rcZeeingDst = new Rect();

    //booking btns
    static int outerMargin;
    /**
     * Shared by every item; setWidth moves its x to the right edge of whichever item was last
     * sized.
     */
    static StaticButton buttonDefBooking;
    static int zeeingImageSize;
    /**
     * Read from an integer resource; addZeeingImageIfPossible drops stars beyond this count.
     */
    private int mMaxZeeingImages;
    static int zeeingImageSpacing;
    static int zeeingBorderYellow;
    static StaticProgressIndicator buzzBar;
    static int bitmapWidth;
    static int bitmapHeight;
    static Drawable audienceProgressDefBuzzDrawable;
    static Drawable audienceProgressDefAudienceDrawable;
    static Drawable defaultDrawable;
    static float flagPaddingDefault;
    static String strOffAir;

    /** class to hold static (unchanging) info about the browse */
    static class StaticView {
        int x, y, width, height;
        Rect hitRect = new Rect();
        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            // Right and bottom are exclusive, e.g. x 10 and width 40 give a hit range of 10 to 49.
            hitRect.set(x, y, x+width, y+height);
        }
    }

    /** helper for button drawing. I've put this in so that almost all of the data can be waved initial up front */
    static class StaticButton extends StaticView {
        Bitmap bmpSelectedNormal;
        Bitmap bmpUnselectedNormal;

        StaticButton(int x, int y, int width, int height) {
            this.setBounds(x, y, width, height);
        }

        /**
         * Moves the button horizontally while keeping its y and size.
         */
        void setXPosition(int x) {
            this.setBounds(x, this.y, this.width, this.height);
        }

        /**
         * The selected flag picks which slot receives the decoded bitmap; BookingButton.draw reads
         * the two slots.
         */
        void setBitmap(boolean selected, int bmpIdNormal) {
            if(selected) bmpSelectedNormal = loadBitmap(bmpIdNormal);
            else bmpUnselectedNormal = loadBitmap(bmpIdNormal);
        }

        /**
         * Decodes from the application's resources, so no Context is needed; each call decodes a
         * new bitmap.
         */
        Bitmap loadBitmap(int bitmapId) {
            return BitmapFactory.decodeResource(BeldetroApplication.getInstance().getResources(), bitmapId);
        }
    }

    /** helper for little stars images in db.
     *  I've put this in so that almost all of the data can be waved up front, and there's basically nothing to do when image loads */
    class ZeeingImageNonView extends ImageNonView {
        /** touchable area of this image, relative to origin of EPG item (NOT to the scrollview), in screen/android/pixel coordinates */
        Rect hitRect = new Rect();
        boolean pressed;
        int border;
        StarwatchNowViewingStar star;

        /**
         * Passes zeeingImageSize for both template values, so the requested image is square.
         */
        void setImageUrl(String url) {
            super.setImageUrl(url, zeeingImageSize, zeeingImageSize);
        }

        void draw(Canvas canvas, int x, int y) {
            // Traced with size 40 at x 100: the border rectangle spans 100 to 139 and is stroked
            // with zeeingPaint.
            rcZeeingDst.left = x;
            rcZeeingDst.right = zeeingImageSize + x - 1;
            rcZeeingDst.top = y;
            rcZeeingDst.bottom = zeeingImageSize + y - 1;

            //1. draw border:
            zeeingPaint.setColor(border);
            canvas.drawRect(rcZeeingDst, zeeingPaint);

            //2. draw image:
            rcZeeingDst.right++;
            rcZeeingDst.bottom++;
            rcZeeingDst.inset(spacingTiny, spacingTiny);

            if(bitmap != null) {
                // The source rectangle covers the whole bitmap, so any loaded size is scaled into
                // the inset square.
                rcZeeingSrc.left = rcZeeingSrc.top = 0;
                rcZeeingSrc.right = bitmap.getWidth();
                rcZeeingSrc.bottom = bitmap.getHeight();
                canvas.drawBitmap(bitmap, rcZeeingSrc, rcZeeingDst, null);
            }

            //3. update our hit rectangle
            hitRect.set(zeeingX, rcZeeingDst.top, zeeingX + zeeingImageSize, rcZeeingDst.top + zeeingImageSize);

            //4. draw on pressed, if necessary
            if(pressed) {
                canvas.drawRect(rcZeeingDst.left, rcZeeingDst.top, rcZeeingDst.right, rcZeeingDst.bottom, coralPressedPaintFill);
            }
        }

        /** true if we handled this event and it shouldn't be propagated */
        boolean onTouchDown(int x, int y) {
            // Until the image has been drawn once hitRect is empty, so no touch can hit it.
            boolean isHit = hitRect.contains(x, y);
            if(isHit) {
                pressed = true;
                invalidate();
            }
            return isHit;
        }
    }

    /** helper for TV broadcast image loading. I've put this in so that almost all of the data can be waved up front, and there's basically nothing to do when image loads */
    class ImageNonView {
        String bitmapUrl;
        Bitmap bitmap;

        /**
         * Only forgets URL, bitmap and pending state; EpgProgrammeNonView.reset cancels pending
         * loads before calling this.
         */
        void reset() {
            bitmapUrl = null;
            bitmap = null;
            imagePending = false;
        }

        /**
         * A URL containing a brace has its width and height placeholders filled, e.g.
         * img_{width}_{height} with 200 and 112 becomes img_200_112; URLs without a brace are used
         * unchanged.
         */
        void setImageUrl(String bitmapUrl, int widthZ, int heightZ) {
            this.bitmap = null;
            this.bitmapUrl = bitmapUrl;
            if(this.bitmapUrl != null) {
                if(this.bitmapUrl.indexOf('{') > -1) {
                    //This image url will have template values to replace
                    this.bitmapUrl = this.bitmapUrl.replace("{width}", Integer.toString(widthZ))
                            .replace("{height}", Integer.toString(heightZ));
                }

                // Starts loading for the programme picture and every zeeing image of this item;
                // any that already have a bitmap or have no URL are skipped.
                EpgProgrammeNonView.this.loadImageIfNotPresent();
            }
        }

        /**
         * Cancels any earlier request for this image first, so at most one request per image is
         * outstanding.
         */
        void loadIfNotPresent() {
            if(this.bitmapUrl != null && this.bitmap == null) {
                if(mImageContainer != null) {
                    mImageContainer.cancelRequest();
                    mImageContainer = null;
                }
                mImageContainer = ZeeImageLoader.getInstance().get(this.bitmapUrl,
                        new ZeeImageLoader.ZeeImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                imagePending = false;
                            }
                            @Override
                            public void onResponse(ZeeImageLoader.ImageContainer response, boolean isImmediate) {
                                // Stores the delivered bitmap and redraws the item; on error only
                                // the pending flag is cleared, so the placeholder stays.
                                bitmap = response.getBitmap();
                                imagePending = false;
                                invalidate();
                            }
                            @Override
                            public void onCacheMiss() {
                            }
                        });
                imagePending = true;
            }
        }

        /**
         * Acts only while a request is marked pending; otherwise the stored container is left as
         * is.
         */
        void cancelPendingImageLoad() {
            if(imagePending) {
                if(mImageContainer != null) {
                    mImageContainer.cancelRequest();
                    mImageContainer = null;
                }
                imagePending = false;
            }
        }

        boolean imagePending;
        private ZeeImageLoader.ImageContainer mImageContainer;
    }

    /** Vertical progress bar drawn from two drawables, clipped at the current value. */
    static class StaticProgressIndicator extends StaticView {
        private Drawable mDrawableFull, mDrawableEmpty;

        void setDrawableFull(Drawable drawable) {
            mDrawableFull = drawable;
        }

        StaticProgressIndicator(Drawable drawableFull, Drawable drawableEmpty) {
            super();
            mDrawableFull = drawableFull;
            mDrawableEmpty = drawableEmpty;
        }

        /**
         * Splits the bar at mid, filling from the bottom: height 40 and progress 0.25 give mid 30,
         * so rows 0 to 30 show the empty drawable and 30 to 40 the full one.
         */
        void draw(Canvas canvas, float progress) {
            final int mid = (int) (height * (1f - progress));
            mDrawableEmpty.setBounds(0, 0, width, height);
            // Drawables are bounded at the origin and the canvas is moved to the bar instead, then
            // moved back at the end so the caller's translation is unchanged.
            canvas.translate(x, y);
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(0, 0, width, mid);
            mDrawableEmpty.draw(canvas);
            canvas.restore();
            mDrawableFull.setBounds(0, 0, width, height);
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(0, mid, width, height);
            mDrawableFull.draw(canvas);
            canvas.restore();
            canvas.translate(-x, -y);
        }
    }

    /** helper for the booking button. I've put this in so that almost all of the data can be waved up front, and there's basically nothing to do when the button is pressed */
    class BookingButton {
        final StaticButton def; //shared position and bitmaps of the button
        boolean selected;
        boolean isBrandBooking;
        boolean pressed;

        final Paint mPressedBgPaint; //paint background of button when pressed
        final Bitmap bmpBrandBooking; //also bitmap for brand booking

        BookingButton(StaticButton def, Paint pressedBgPaint) {
            this.def = def;
            mPressedBgPaint = pressedBgPaint;
            // The brand-booking bitmap is decoded for each button, and a button is built in
            // setStub for every programme that has not started.
            this.bmpBrandBooking = def.loadBitmap(R.drawable.ic_book_series_active);
        }

        void draw(Canvas canvas) {
            if(pressed) {
                canvas.drawRect(def.x, def.y, def.x + def.width, def.y + def.height, mPressedBgPaint);
            }

            Bitmap bmp;
            // Selected with a brand booking shows the brand bitmap, selected otherwise shows the
            // selected bitmap, and unselected shows the unselected bitmap.
            if(selected) {
                if(isBrandBooking) bmp = bmpBrandBooking;
                else bmp = def.bmpSelectedNormal;
            } else {
                bmp = def.bmpUnselectedNormal;
            }

            // Centres the bitmap in the button, e.g. width 60 and bitmap 24 put it 18 pixels in
            // from def.x.
            canvas.drawBitmap(bmp, def.x + (def.width - bmp.getWidth()) / 2, def.y + (def.height - bmp.getHeight()) / 2, null);
        }

        /** true if we handled this event and it shouldn't be propagated */
        boolean onTouchDown(int x, int y) {
            // Tests against the shared definition's hit rectangle, which setWidth places at this
            // item's right edge.
            boolean isHit = def.hitRect.contains(x, y);
            if(isHit) {
                pressed = true;
                invalidate();
            }
            return isHit;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // non view item (so that we can avoid a view heirarchy) for epg broadcast
    //////////////////////////////////////////////////////////////////////////////////////
    EpgProgrammeNonView(EpgProgrammePager pager) {
        // Statics must exist before anything else here reads them, so this runs first.
        ensureStaticsInitialised(pager.getContext());
        this.pager = pager;
        buzzManager = BeldetroApplication.get(BuzzManager.class);
        bookingManager = BeldetroApplication.get(BookingManager.class);
        mBus = BeldetroApplication.get(Bus.class);
        zStatsManager = BeldetroApplication.get(ZStatsManager.class);
        starwatchManager = BeldetroApplication.get(StarwatchManager.class);
        context = pager.getContext();
        Resources resources = context.getResources();
        mShowBothAudienceAndBuzz = resources.getBoolean(R.bool.epg_show_buzz_and_audience);
        mMaxZeeingImages = resources.getInteger(R.integer.epg_max_zeeing_images);

        // Each item gets its own drawable instances from getDrawable, so setWidth can set bounds
        // per item.
        programmeViewBackgroundOn = resources.getDrawable(R.drawable.bg_white_full_border);
        programmeViewBackgroundOff = resources.getDrawable(R.drawable.bg_superlightgrey_full_border);
    }

    /** sets up the paints, drawables and dimensions shared by all items, once. */
    static void ensureStaticsInitialised(Context context) {
        // titlePaint acts as the guard: once it is set, every later call returns immediately.
        if(titlePaint != null) return;
        Resources res = context.getResources();

        contentHeight = res.getDimensionPixelSize(R.dimen.epg_row_height_inner);
        leftMargin = res.getDimensionPixelOffset(R.dimen.epg_horizontal_divider);
        // Half of the gap between outer row height and inner content height, e.g. 100 and 88 give
        // 6 on each side.
        outerMargin = (res.getDimensionPixelSize(R.dimen.epg_row_height) - contentHeight) / 2;

        paddingLeftOfPicture = res.getDimensionPixelOffset(R.dimen.epg_padding_left_of_picture);
        bitmapLeftPosition = leftMargin + paddingLeftOfPicture;
        bitmapWidth = res.getDimensionPixelSize(R.dimen.epg_broadcast_image_w);
        bitmapHeight = res.getDimensionPixelSize(R.dimen.epg_broadcast_image_h);
        bgPadding = res.getDimensionPixelSize(R.dimen.zbx_grey_border);
        // Centres the picture within the content inside its border, in integer maths: content 88,
        // picture 60 and border 2 give (88 - 60 - 4) / 2 + 2 = 14.
        paddingTopOfPicture = ((contentHeight - bitmapHeight - bgPadding * 2) / 2) + bgPadding;

        titleLeft = bitmapLeftPosition + bitmapWidth + res.getDimension(R.dimen.epg_padding_right_of_picture);
        timeBaseline = outerMargin + contentHeight - res.getDimension(R.dimen.epg_padding_below_time_text);
        audienceBarWidth = res.getDimensionPixelSize(R.dimen.epg_audience_bar_width);
        audienceBarHeight = res.getDimensionPixelSize(R.dimen.epg_audience_bar_height);
        paddingAboveAudienceBar = res.getDimension(R.dimen.epg_padding_above_audience_bar);
        ratingWordsBaseline = outerMargin + paddingAboveAudienceBar + audienceBarHeight;
        tabletDividerTop = outerMargin + res.getDimensionPixelSize(R.dimen.spacing);
        tabletDividerBottom1 = (tabletDividerTop + contentHeight) - res.getDimensionPixelSize(R.dimen.epg_tablet_divider_bottom);
        // The second divider ends at half the first one's bottom coordinate.
        tabletDividerBottom2 = tabletDividerBottom1 / 2f;

        Typeface roboto = TypefaceUtil.getRobotoMedium(context);
        titlePaint = new TextPaint();
        titlePaint.setTextSize(res.getDimension(R.dimen.epg_title_text_size));
        titlePaint.setColor(res.getColor(R.color.text_black));
        titlePaint.setTypeface(roboto);
        titlePaint.setAntiAlias(true); //TEXT_FLAG_ANTI_ALIAS

        //we calculate the baseline position from the TOP of the item. This only works if and only if we set the translate of the canvas to the top of the item before drawing
        titleLine1Baseline = outerMargin + res.getDimension(R.dimen.epg_padding_top_of_title) - (int)titlePaint.ascent(); //baseline = top(which is -ascent) + abs(ascent)
        titleLine2Baseline = titleLine1Baseline + (int)(titlePaint.descent() - titlePaint.ascent()); //distance between lines = descent + abs(ascent)

        noImagePaint = new Paint();
        noImagePaint.setColor(res.getColor(R.color.lightgrey_fill));

        tabletLabelPaint = new TextPaint();
        tabletLabelPaint.setTextSize(res.getDimensionPixelSize(R.dimen.epg_label_text_size_tablet));
        tabletLabelPaint.setColor(res.getColor(R.color.zbxDarkTextColor));
        tabletLabelPaint.setTypeface(roboto);
        tabletLabelPaint.setAntiAlias(true);

        tabletRatingWordPaint = new TextPaint();
        tabletRatingWordPaint.setTextSize(res.getDimensionPixelSize(R.dimen.epg_rating_word_text_size));
        tabletRatingWordPaint.setColor(res.getColor(R.color.zbxMediumGrayColor));
        tabletRatingWordPaint.setTypeface(TypefaceUtil.getRobotoItalic(context));
        tabletRatingWordPaint.setAntiAlias(true);

        dividerPaint = new Paint();
        dividerPaint.setColor(res.getColor(R.color.zbxLightGrayColor));
        dividerPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.epg_keyline_width));
        // Ascent is negative, so subtracting it places the label's top at paddingAboveAudienceBar.
        audienceLabelBaseline = (paddingAboveAudienceBar - tabletLabelPaint.ascent());

        greyPaintFill.setStyle(Paint.Style.FILL);
        greyPaintFill.setColor(res.getColor(R.color.zbxSuperLightGrayColor));
        coralPaintFill.setStyle(Paint.Style.FILL);
        coralPaintFill.setColor(res.getColor(R.color.bmy_coral));
        coralPressedPaintFill = new Paint();
        coralPressedPaintFill.setStyle(Paint.Style.FILL);
        coralPressedPaintFill.setColor(res.getColor(R.color.selectable_item_b_pressed));

        buzzBar = new StaticProgressIndicator(res.getDrawable(R.drawable.mytv_twitter_blue), res.getDrawable(R.drawable.mytv_twitter_grey));
        // The buzz bar uses drawable pairs, while the audience bar uses plain colour drawables
        // whose full half doDraw later swaps according to the sort.
        audienceBar = new StaticProgressIndicator(new ColorDrawable(res.getColor(R.color.bmy_coral)), new ColorDrawable(res.getColor(R.color.zbxLightGrayColor)));
        // x is 0 until setWidth positions it; the height is the content minus both outer margins
        // and the top and bottom border.
        buttonDefBooking = new EpgProgrammeNonView.StaticButton(0, outerMargin + bgPadding, res.getDimensionPixelSize(R.dimen.epg_booking_btn_width),contentHeight - outerMargin - outerMargin - bgPadding*2);
        buttonDefBooking.setBitmap(false, R.drawable.ic_book_normal);
        buttonDefBooking.setBitmap(true, R.drawable.ic_book_active);

        audienceProgressDefBuzzDrawable = res.getDrawable(R.color.zbxTwitterBlueColor);
        audienceProgressDefAudienceDrawable = res.getDrawable(R.color.bmy_coral);

        flagPaddingDefault = res.getDimension(R.dimen.epg_flag_padding);

        Typeface robotoRegular = TypefaceUtil.getRobotoRegular(context);
        timePaint = new TextPaint();
        timePaint.setTextSize(res.getDimension(R.dimen.epg_time_text_size));
        timePaint.setColor(res.getColor(R.color.text_grey));
        timePaint.setTypeface(robotoRegular);
        timePaint.setAntiAlias(true);

        loadingPaint = new TextPaint();
        loadingPaint.setTextSize(res.getDimension(R.dimen.epg_title_text_size));
        loadingPaint.setColor(0xFFCCCCCC);
        loadingPaint.setTypeface(robotoRegular);
        loadingPaint.setAntiAlias(true);

        defaultDrawable = res.getDrawable(R.drawable.missing_image_small);

        spacingTiny = res.getDimensionPixelSize(R.dimen.epg_spacing_tiny);
        spacingSmall = res.getDimensionPixelSize(R.dimen.epg_spacing_small);
        durationBarHeight = res.getDimensionPixelSize(R.dimen.epg_duration_bar_height);

        zeeingImageSize = res.getDimensionPixelSize(R.dimen.epg_image_zeeing);
        // Stroke style with width 0 draws a one-pixel hairline border around each zeeing image.
        zeeingPaint.setStrokeWidth(0);
        zeeingPaint.setStyle(Paint.Style.STROKE);
        zeeingImageSpacing = res.getDimensionPixelSize(R.dimen.epg_zeeing_image_spacing);
        zeeingBorderYellow = res.getColor(R.color.zbxStarYellowColor);

        strOffAir = res.getString(R.string.epg_off_air);

        newFlagDrawable =  res.getDrawable(R.drawable.ic_new_flag);
        liveFlagDrawable = res.getDrawable(R.drawable.ic_live_flag);
    }

    /**
     * Marks the cached rendering stale so the next draw redraws it, then asks the pager, which
     * owns the real view, to repaint.
     */
    public void invalidate() {
        this.drawCacheValid = false;
        this.pager.invalidate();
    }

    void setWidth(int width) {
        // Zero and unchanged widths are ignored, so layout is only recomputed on a real change;
        // reset sets width to 0 so the next setStub always recomputes.
        if(width == 0 || this.width == width) return;
        // A cache bitmap is sized to the old width, so it is dropped before resizing and recreated
        // afterwards when the cache was in use.
        boolean wasCacheValid = drawCacheValid;
        if(drawCacheValid) setUseDrawCache(false);
        this.width = width;
        this.programmeViewBackgroundOn.setBounds(leftMargin, outerMargin, width, contentHeight - outerMargin);
        this.programmeViewBackgroundOff.setBounds(leftMargin, outerMargin, width, contentHeight - outerMargin);
        if(USE_DRAW_CACHE && wasCacheValid) setUseDrawCache(true);

        buttonDefBooking.setXPosition(width - buttonDefBooking.width - bgPadding);

        // Right-aligned with twice the picture padding, e.g. width 400, padding 8 and bar width 10
        // give x 374.
        final int audienceBarX = (int) (width - (paddingLeftOfPicture*2 + audienceBarWidth));
        audienceBar.setBounds(audienceBarX, (int)(outerMargin + paddingAboveAudienceBar), (int)audienceBarWidth, (int)audienceBarHeight);

        // The audience bar appears only for buzz or audience sorts; then the zeeing column sits
        // left of it, otherwise near the right edge.
        final boolean audienceBarShown = EpgChannelSort.channelSort == R.string.epg_sort_buzz || EpgChannelSort.channelSort == R.string.epg_sort_audience;
        if(audienceBarShown) zeeingX = audienceBarX - zeeingImageSize - spacingSmall;
        else zeeingX = width - zeeingImageSize - paddingLeftOfPicture;

        Resources res = context.getResources();

        // Example with width 400 and titleLeft 120: text gets 280, less the booking button for
        // unstarted programmes or a fixed margin for started ones.
        maxTextWidth = width - titleLeft;
        // Items that have not started leave room for the booking button. Items that have started
        // leave a fixed margin, plus the audience bar when on now and it is shown (buzz or audience sort).
        if(this.stub != null && !TimeUtils.hasProgrammeStarted(this.stub)) {
            //NOT started (including future)
            maxTextWidth -= buttonDefBooking.width;
        } else {
            //started
            maxTextWidth -= res.getDimensionPixelSize(R.dimen.epg_max_text_width);
            if(isOnNow && audienceBarShown) {
                maxTextWidth -= audienceBarWidth;
            }
        }

        // The wide layout replaces the earlier text width entirely, ending text a padding's width
        // before the first divider.
        if(mShowBothAudienceAndBuzz) {
            tabletDivider1 = width - res.getDimensionPixelSize(R.dimen.epg_tablet_divider1);
            tabletDivider2 = width - res.getDimensionPixelSize(R.dimen.epg_tablet_divider2);
            buzzLabelLeft = tabletDivider1 + res.getDimensionPixelSize(R.dimen.epg_tablet_divider_padding);
            audienceLabelLeft = tabletDivider2 + res.getDimensionPixelSize(R.dimen.epg_tablet_divider_padding);

            if(USE_DRAW_CACHE) setUseDrawCache(true);

            buzzBar.setBounds((int)(tabletDivider2 - res.getDimensionPixelSize(R.dimen.epg_buzz_bar_divider)), (int)(ratingWordsBaseline - res.getDimensionPixelSize(R.dimen.epg_rating_words_baseline)),
                    res.getDimensionPixelSize(R.dimen.epg_buzz_bar_width), res.getDimensionPixelSize(R.dimen.epg_buzz_bar_height));

            maxTextWidth = tabletDivider1 - res.getDimensionPixelSize(R.dimen.epg_tablet_divider_padding) - titleLeft;
        }
    }

    float audienceLabelLeft, buzzLabelLeft;

    /**
     * Does nothing while USE_DRAW_CACHE is false; a bitmap is allocated only once width is known,
     * and in the wide layout a disable request keeps the bitmap and leaves the cache on.
     */
    void setUseDrawCache(boolean value) {
        if(!USE_DRAW_CACHE) return;
        this.useDrawCache = value;
        if(value) {
            if(this.drawCacheBitmap == null && this.width > 0) {
                this.drawCacheBitmap = Bitmap.createBitmap(this.width, contentHeight, Bitmap.Config.ARGB_8888);
                this.drawCacheCanvas.setBitmap(this.drawCacheBitmap);
            }
        } else if(this.drawCacheBitmap != null) {
            if(mShowBothAudienceAndBuzz) {
                //keep the draw cache when showing both buzz and audience
                this.useDrawCache = true;
                return;
            } else {
                this.drawCacheBitmap.recycle();
                this.drawCacheBitmap = null;
            }
        }
        this.drawCacheValid = false;
    }

    /**
     * Listeners are removed before the stub is cleared because deregisterListeners needs the
     * stub's broadcast id to detach; loads are cancelled before images are reset for the same
     * reason.
     */
    void reset() {
        deregisterListeners();
        cancelPendingImageLoad();

        resetZeeingImages();
        stub = null;
        stubContainer = null;
        textValid = false;
        isOnNow = false;
        setUseDrawCache(false);
        // Zero width makes the next setWidth recompute all layout even if the new width matches
        // the old.
        width = 0;
        this.image.reset();
        titleLines[0] = null;
        titleLines[1] = null;
        lastCharSecondLineMeasure = -1f;
        time = null;
        starsZeeingList = null;
        bookingButton = null;
        buzzWord = "Quiet";
        buzzValue = 0f;
        audienceWord = "Cool";
        audienceValue = 0f;
    }

    /**
     * A null stub is ignored; the stub is stored before setWidth because setWidth reads it to
     * decide whether to leave room for a booking button.
     */
    void setStub(EpgProgrammeStub stub, EpgChunkStubs parent, int width) {
        if(stub == null) return;
        this.stub = stub;
        this.stubContainer = parent;

        isOnNow = TimeUtils.isProgrammeOnNow(stub);
        setWidth(width);
        // Finished and off-air programmes get neither a booking button nor live listeners.
        if(stub.isOffAir() || TimeUtils.hasProgrammeFinished(stub)) {
            //don't create a booking button for finished or off-air progs
        } else if(TimeUtils.isProgrammeOnNow(stub)) {
            //on-now: listen for live stats and for who else is watching
            isOnNow = true;
            registerListeners();
            // Builds zeeing images from any stars already stored; after reset the list is null, so
            // images appear once onGotStars delivers.
            updateZeeing();
        } else {
            //future program. Set up booking button. Note that the booking button was initialised in the static part of this class.
            bookingButton = new BookingButton(buttonDefBooking, coralPressedPaintFill);
            // The booking manager can then drive the button through this class's BookingButtonHost
            // methods for state, visibility and click handling.
            bookingManager.setupBookingButton(this, this.stub, BookingManager.BookingLocation.FULL_GUIDE);
        }
    }

    void loadImageIfNotPresent() {
        image.loadIfNotPresent();
        for(ZeeingImageNonView zeeingNV: zeeingImages) {
            zeeingNV.loadIfNotPresent();
        }
    }

    void cancelPendingImageLoad() {
        image.cancelPendingImageLoad();
        for(ZeeingImageNonView zeeingNV: zeeingImages) {
            zeeingNV.cancelPendingImageLoad();
        }
    }

    void resetZeeingImages() {
        for(ZeeingImageNonView zeeingNV: zeeingImages) {
            zeeingNV.reset();
        }
        zeeingImages.clear();
    }

    @SuppressLint("MissingSuperCall")
    void onDetachedFromWindow() {
        cancelPendingImageLoad();

        this.image.bitmap = null;
        for(ZeeingImageNonView zeeingNV: zeeingImages) {
            zeeingNV.bitmap = null;
        }

        this.drawCacheValid = false;

        deregisterListeners();
    }

    void onAttachedToWindow() {
        loadImageIfNotPresent();
        registerListeners();
    }

    /** recomputes the image url, title lines and time text from the current stub. */
    void updateText() {
        this.image.bitmap = null;
        this.titleLines[0] = null;
        this.titleLines[1] = null;
        this.time = null;
        if(this.stub != null) {
            this.isOnNow = TimeUtils.isProgrammeOnNow(this.stub); //so that ongoing broadcasts don't just stay ongoing if we leave and resume them
            this.image.setImageUrl(this.stub.getImageTemplate(this.stubContainer), bitmapWidth, bitmapHeight);

            if(!this.stub.isOffAir()) {
                final String title = this.stub.getShortTitleWithYearOfMovie(stubContainer);
                if(title != null) {
                    float maxTextWidth = this.maxTextWidth;
                    if(zeeingImages.size() > 0) maxTextWidth -= zeeingImageSize + spacingTiny;
                    this.lastCharSecondLineMeasure = Utils.ellipsizeString(title, titlePaint, maxTextWidth, titleLines);
                }
            }

            // The time text is formatted from the programme's start and end times even for off-air
            // stubs.
            this.time = HomeActivity.getFormattedDuration(this.stub.getStartTime(), this.stub.getEndTime());
        }
        this.textValid = true;
        this.drawCacheValid = false;
    }

    /** draws outside of any translation that might be placing us. Returns true if we successfully drew or false on failure */
    boolean doDraw(Canvas canvas) {
        if(this.stub == null) return false;
        //I factored out this little part of the draw method as we will be caching the result of this method
        final boolean isNew = this.stub.isNew();
        final boolean isLive = this.stub.isLive();
        final boolean offAir = (this.stub.getBroadcastEventIdInt() == -1);

        Drawable programmeViewBackground = (this.stub.getBroadcastEventIdInt() > 0) ? programmeViewBackgroundOn : programmeViewBackgroundOff;
        programmeViewBackground.draw(canvas);

        if(this.stub.getBroadcastEventIdInt() == -2) {
            //----------------------------------------------------------------------------------------------------------------------
            // broadcast not loaded yet. Draw loading text ONLY
            //----------------------------------------------------------------------------------------------------------------------
            canvas.drawText("Loading...", titleLeft, contentHeight / 2, loadingPaint);
            return true;
        }

        //----------------------------------------------------------------------------------------------------------------------
        // broadcast data loaded. Draw broadcast details
        //----------------------------------------------------------------------------------------------------------------------
        final float bitmapRight = bitmapLeftPosition + bitmapWidth;
        final float bitmapBottom = paddingTopOfPicture + bitmapHeight;

        //step 1. draw the bitmap, or a blank if it hasn't loaded yet
        if (image.bitmap == null) {
            // draw a rectangle now, in best case the bitmap will come in later and draw on top of it
            canvas.drawRect(bitmapLeftPosition, paddingTopOfPicture, bitmapRight, bitmapBottom, noImagePaint);
            defaultDrawable.setBounds(bitmapLeftPosition, (int) paddingTopOfPicture, (int) bitmapRight, (int) bitmapBottom);
            defaultDrawable.draw(canvas);
        } else {
            canvas.drawBitmap(image.bitmap, bitmapLeftPosition, paddingTopOfPicture, titlePaint);
        }

        float flagBottomOffset;
        Drawable flagDrawable;
        // Both flags use the new flag's intrinsic size for bounds, and live takes precedence over
        // new; the larger offset applies only when the duration bar is also drawn along the
        // picture's bottom edge.
        if(isNew || isLive) {
            flagBottomOffset = isOnNow ? flagPaddingDefault*1.5f : flagPaddingDefault;
            Rect rectNew = new Rect();
            final float leftNew = bitmapLeftPosition + flagPaddingDefault;
            final float topNew = bitmapBottom - flagBottomOffset - newFlagDrawable.getIntrinsicHeight();
            final float bottomNew = topNew + newFlagDrawable.getIntrinsicHeight();
            final float rightNew = leftNew + newFlagDrawable.getIntrinsicWidth();
            rectNew.set((int)leftNew, (int)topNew, (int)rightNew, (int)bottomNew);
            if(isLive) {
                //LIVE ********************************************
                flagDrawable = liveFlagDrawable;
                flagDrawable.setBounds(rectNew);
                flagDrawable.draw(canvas);
            } else if(isNew) {
                //NEW *********************************************
                flagDrawable = newFlagDrawable;
                flagDrawable.setBounds(rectNew);
                flagDrawable.draw(canvas);
            }
        }

        if(!offAir) {
            if(isOnNow) {
                int bitmapProgress = bitmapLeftPosition;

                // Progress in seconds, e.g. start 1000, end 4600 and now 1900 give 900 / 3600 =
                // 0.25, clamped to 0..1, so a 200-pixel picture gets a 50-pixel coral bar.
                int bcastStartSec = (int)(stub.getStartTime() / 1000);
                int bcastEndSec = (int)(stub.getEndTime() / 1000);
                int nowSec = (int)(ServerTime.getInstance().getNow() / 1000);
                float progress = ((float)(nowSec - bcastStartSec)) / (bcastEndSec - bcastStartSec);
                if(progress < 0f) progress = 0f;
                if(progress > 1f) progress = 1f;
                bitmapProgress += bitmapWidth * progress; //calc time (secs) + scale to bitmap + remember location


                // Grey covers the remaining time on the right, coral the elapsed time on the left.
                canvas.drawRect(bitmapProgress, bitmapBottom - durationBarHeight, bitmapRight, bitmapBottom, greyPaintFill);
                canvas.drawRect(bitmapLeftPosition, bitmapBottom - durationBarHeight, bitmapProgress, bitmapBottom, coralPaintFill);

                // In the narrow layout a buzz sort fills the bar with buzz colour and value; an
                // audience sort uses audience colour and value.
                if(!mShowBothAudienceAndBuzz && EpgChannelSort.channelSort == R.string.epg_sort_buzz) {
                    audienceBar.setDrawableFull(audienceProgressDefBuzzDrawable);
                    audienceBar.draw(canvas, buzzValue);
                } else if(EpgChannelSort.channelSort == R.string.epg_sort_audience) {
                    audienceBar.setDrawableFull(audienceProgressDefAudienceDrawable);
                    audienceBar.draw(canvas, audienceValue);
                }

                if(mShowBothAudienceAndBuzz) {
                    //TABLET. 2. dividers
                    canvas.drawLine(tabletDivider1, tabletDividerTop, tabletDivider1, tabletDividerBottom1, dividerPaint);
                    canvas.drawText("BUZZ", buzzLabelLeft, audienceLabelBaseline, tabletLabelPaint);
                    canvas.drawText(buzzWord, buzzLabelLeft, ratingWordsBaseline, tabletRatingWordPaint);
                    buzzBar.draw(canvas, buzzValue);

                    canvas.drawLine(tabletDivider2, tabletDividerTop, tabletDivider2, tabletDividerBottom2, dividerPaint);
                    canvas.drawText("AUDIENCE", audienceLabelLeft, audienceLabelBaseline, tabletLabelPaint);
                    canvas.drawText(audienceWord, audienceLabelLeft, ratingWordsBaseline, tabletRatingWordPaint);
                    audienceBar.draw(canvas, audienceValue);
                }

                // The wide layout recomputes the column start on every draw; the narrow layout
                // keeps the value from setWidth.
                zeeingX = this.mShowBothAudienceAndBuzz ? (int) tabletDivider1 + context.getResources().getDimensionPixelSize(R.dimen.epg_zeeing_x_margin) : zeeingX;
                int zeeingY = mShowBothAudienceAndBuzz ? (int)(tabletDividerBottom2 + (spacingSmall*2)) : (int)(outerMargin + paddingAboveAudienceBar);
                // Only images with a URL are drawn and advanced past; the wide layout spaces them
                // three spacings apart horizontally.
                for(ZeeingImageNonView zeeingImage: zeeingImages) {
                    if(zeeingImage.bitmapUrl != null) {
                        zeeingImage.draw(canvas, zeeingX, zeeingY);
                        //tablet lays the images out horizontally, phone stacks them vertically
                        zeeingY += mShowBothAudienceAndBuzz ? 0 : zeeingImageSize + zeeingImageSpacing;
                        zeeingX += mShowBothAudienceAndBuzz ? zeeingImageSize + (zeeingImageSpacing * 3): 0;
                    }
                }
            } else {
                //FUTURE: draw booking button, whose bitmap is always loaded (because it's a static r.drawable.* and is loaded once up-front)
                if(bookingButton != null) {
                    bookingButton.draw(canvas);
                }
            }
        }

        final String title;
        // Off-air programmes show the fixed off-air string instead of a title.
        if(offAir) title = strOffAir;
        else title = titleLines[0];

        if(title != null) {
            canvas.drawText(title, titleLeft, titleLine1Baseline, titlePaint);
            if(titleLines[1] != null) {
                canvas.drawText(titleLines[1], titleLeft, titleLine2Baseline, titlePaint);
            }
        }
        if(time != null) {
            canvas.drawText(time, titleLeft, timeBaseline, timePaint);
        }
        // The pressed highlight covers the same rectangle as the background, and never appears on
        // off-air items.
        if(pressed && !offAir) {
            canvas.drawRect(leftMargin, outerMargin, width, contentHeight - outerMargin, coralPressedPaintFill);
        }
        //if we get to here, we've drawn successfully
        return true;
    }

    /** Draws this item, offset by the outer margin, either directly or through the draw cache. */
    void draw(Canvas canvas) {
        canvas.translate(0, outerMargin);
        if (!textValid) {
            updateText();
        }

        if(!USE_DRAW_CACHE || !useDrawCache) {
            doDraw(canvas);
        } else {
            if (!drawCacheValid) {
                // The cache is only marked valid when doDraw succeeded, so an item without a stub
                // is retried on the next draw.
                drawCacheValid = doDraw(drawCacheCanvas);
            }
            if(drawCacheValid) canvas.drawBitmap(drawCacheBitmap, 0f, outerMargin, titlePaint);
        }

        canvas.translate(0, -outerMargin);
    }

    private BuzzManager buzzManager;
    private Bus mBus;
    private ZStatsManager zStatsManager;
    private StarwatchManager starwatchManager;
    private Context context;
    private BookingManager bookingManager;

    /**
     * Opens the brand's detail screen only when the stub reports the programme as clickable.
     */
    private void onClick() {
        if (stub != null && stub.isProgrammeClickable()) {
            new EntityMasterDetailActivity.IntentBuilder(context, EntityType.BRAND, stub.getBrandId(), GaLocation.FULL_GUIDE).startActivity();
        }
    }

    /**
     * Skipped without a real broadcast id or when already registered; the narrow layout listens
     * for buzz on a buzz sort and audience data otherwise, the wide layout for both, audience data
     * being keyed by the pager's masterbrand.
     */
    private void registerListeners() {
        if(this.stub == null || this.stub.getBroadcastEventIdInt() <= 0) return;
        if (this.listeningFlags != 0) return;

        final String bcastId = this.stub.getBroadcastEventId();
        mBus.register(this);
        starwatchManager.addStarsListener(bcastId, this, true);
        listeningFlags |= LISTENING_USER;

        if(!mShowBothAudienceAndBuzz) {
            if (R.string.epg_sort_buzz == EpgChannelSort.channelSort) {
                buzzManager.addBuzzListener(bcastId, this, true);
                listeningFlags |= LISTENING_BUZZ;
            } else {
                zStatsManager.addListener(pager.masterbrandId, this, true);
                listeningFlags |= LISTENING_ZSTATS;
            }
        } else {
            buzzManager.addBuzzListener(bcastId, this, true);
            listeningFlags |= LISTENING_BUZZ;
            zStatsManager.addListener(pager.masterbrandId, this, true);
            listeningFlags |= LISTENING_ZSTATS;
        }
    }

    private void deregisterListeners() {
        // Removes only the managers whose flag bits are set; the flags are cleared even when no
        // removal could be done.
        if(this.listeningFlags != 0 && this.stub != null && this.stub.getBroadcastEventIdInt() > 0) {
            final String broadcastEventId = this.stub.getBroadcastEventId();
            mBus.unregister(this);
            starwatchManager.removeStarsListener(broadcastEventId, this);
            if((this.listeningFlags & LISTENING_BUZZ) != 0) {
                buzzManager.removeListener(broadcastEventId, this);
            }
            if((this.listeningFlags & LISTENING_ZSTATS) != 0) {
                zStatsManager.removeListener(pager.masterbrandId, this);
            }
        }
        this.listeningFlags = 0;
    }

    /**
     * Rebuilds the image list from the stored stars, giving each a yellow border and keeping its
     * star for tap handling.
     */
    private void updateZeeing() {
        this.zeeingImages.clear();
        if(this.starsZeeingList != null) {
            for (StarwatchNowViewingStar star : this.starsZeeingList) {
                final ZeeingImageNonView imgStar = new ZeeingImageNonView();
                imgStar.setImageUrl(star.getUser().getLowResProfileImageUrl());
                imgStar.border = zeeingBorderYellow;
                imgStar.star = star;
                addZeeingImageIfPossible(imgStar);
            }
        }

        if(zeeingImages.size() > 0) {
            this.textValid = false;
        }
        invalidate();
    }

    /**
     * Extra stars are dropped, e.g. a cap of 3 with 5 stars keeps the first 3.
     */
    private void addZeeingImageIfPossible(ZeeingImageNonView img) {
        if(zeeingImages.size() < mMaxZeeingImages) {
            zeeingImages.add(img);
        }
    }

    @Override
    public void onGotStars(String broadcastEventId, List<StarwatchNowViewingStar> stars) {
        this.starsZeeingList = stars;
        updateZeeing();
    }

    @Override
    public void onGotTrend(String broadcasteventId, ZStatsTrend trend) {
        this.audienceValue = 0f;
        if(this.stub != null && trend != null) {
            audienceValue = (float)trend.getPercent() / 100f;
        }
        
        if(mShowBothAudienceAndBuzz && trend != null) {
            this.audienceWord = trend.getTrendWord();
        }
        invalidate();
    }
    
    @Override
    public void onGotBuzz(BuzzItem buzz) {
        this.buzzValue = 0f;
        if(this.stub != null && buzz != null) {
            buzzValue = (float)buzz.getCount() / 100f;
            if(buzzValue > 1.0f) {
                buzzValue = 1.0f;
            }
        }

        if(mShowBothAudienceAndBuzz) {
            this.buzzWord = buzzManager.getBuzzText(buzz);
        }
        invalidate();
    }

    //touch handling
    //------------------------------------------------------------------------------------------------------------------------------
    public void onTouchDown(int x, int y) {
        boolean handled = false;

        //we give the booking button first dibs, if we have one
        if(bookingButton != null) {
            handled = bookingButton.onTouchDown(x, y);
        }

        //give the zeeing images 2nd dibs
        if(!handled){
            for(ZeeingImageNonView zeeingImage: zeeingImages) {
                // The assignment records whether this image took the touch, and the loop stops at
                // the first hit.
                if(handled = zeeingImage.onTouchDown(x,y)) {
                    break;
                }
            }
        }

        if(!handled){
            pressed = true;
            invalidate();
        }
    }

    /**
     * Release is routed to whatever was pressed: the booking button's listener, a zeeing image's
     * star screen, or otherwise the item's own click; a pressed image without a star falls through
     * to the item click.
     */
    public void onTouchUp(boolean isClick) {
        pressed = false;
        invalidate();

        if(this.bookingButton != null && this.bookingButton.pressed) {
            if(isClick && bookingClickListener != null) {
                bookingClickListener.onClick(this.pager);
            }
            this.bookingButton.pressed = false;
            invalidate();
        } else {
            //Check for zeeing click
            for(ZeeingImageNonView image: zeeingImages) {
                if(image.pressed) {
                    image.pressed = false;
                    invalidate();

                    if(isClick && image.star != null) {
                        StarwatchActivity.startStarwatchActivity(context, image.star);
                        return;
                    }
                    break;
                }
            }
            if(isClick) onClick();
        }
    }

    @Override
    public ZeeActivityBase getZeeActivityBase() {
        return Utils.parseOrNull(this.context, ZeeActivityBase.class);
    }

    /**
     * Clears every pressed state without firing any click.
     */
    public void onTouchCancel() {
        this.pressed = false;
        if(this.bookingButton != null) this.bookingButton.pressed = false;
        for(ZeeingImageNonView zeeingImage: zeeingImages) zeeingImage.pressed = false;
        invalidate();
    }

    @Override
    public void setBookingButtonVisibility(int visibility) {
        if(visibility != View.VISIBLE) {
            //hide button and disassociate it, if we have one
            bookingButton = null;
            invalidate();
        }
    }

    @Override
    public void setOnBookingButtonClickListener(View.OnClickListener listener) {
        bookingClickListener = listener;
    }

    @Override
    public void updateBookingState(BookingState state) {
        if(bookingButton != null) {
            switch (state) {
                case BOOKED:
                    bookingButton.isBrandBooking = (state.type == Booking.BookingType.BRAND);
                    bookingButton.selected = true;
                    break;
                case UNBOOKED:
                    bookingButton.selected = false;
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }

    @Override
    public View getBookingButtonAnchorView() {
        // anchor to the item not the pager
        if (pager.getParent() instanceof EpgChannelView) {
            return ((EpgChannelView) pager.getParent()).bookingPopupAnchorView;
        }
        return pager;
    }
}
