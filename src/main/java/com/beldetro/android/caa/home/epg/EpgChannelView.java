/*
 * One row of the programme guide: a channel panel (logo, name, number, HD badge) on the left and a
 * programme pager filling the rest of the row. setChannel fills the panel from an EpgChannel and
 * loads that channel's stubs from Epg into the pager at the current EpgTargetTime. While the view
 * has a channel and is attached, it is registered with RemoteControlManager as a channel-changed
 * listener. Taps on the panel change channel through the remote when one is available and
 * otherwise open the schedule screen. Touches and horizontal drags from the list are passed on to
 * the pager.
 */
package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgChannelStubs;
import epg.ScheduleActivity;

import images.ZeeNetworkImageView;

public class EpgChannelView extends RelativeLayout implements RemoteControlManager.RemoteControlChannelChangedListener, EpgListView.HorizontallyScrollableListItem
{
	ZeeNetworkImageView channelLogo;
	TextViewMultilineEllipse channelName;
	TextView channelNumber;
	TextView channelHD;
	EpgProgrammePager programmePager;
	EpgScheduleAdapter scheduleAdapter;
	View channelBG;
	EpgChannel channel;
	private Epg epg;
	private RemoteControlManager remoteControlManager;
	boolean didTouchProgramme;
	View bookingPopupAnchorView;

	/**
	 * Only this constructor stores the Epg, adapter and remote manager and runs init; the other
	 * three leave the child views and collaborators unset.
	 */
	public EpgChannelView(Context context, Epg epg, EpgScheduleAdapter scheduleAdapter, RemoteControlManager remoteControlManager) {
		super(context);
		this.epg = epg;
		this.scheduleAdapter = scheduleAdapter;
		this.remoteControlManager = remoteControlManager;
		init();
	}

	public EpgChannelView(Context context) {
		super(context);
	}

	public EpgChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpgChannelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private void init() {
		inflate(getContext(), R.layout.epg_channel, this);
		channelBG = findViewById(R.id.epgchannel_logopanel);
		channelLogo = (ZeeNetworkImageView)findViewById(R.id.epgchannel_logo);
		channelLogo.setScaleType(ImageView.ScaleType.CENTER);
		channelName = (TextViewMultilineEllipse)findViewById(R.id.epgchannel_name);
		channelNumber = (TextView)findViewById(R.id.epgchannel_number);
		channelHD = (TextView) findViewById(R.id.epgchannel_hd);
		Resources res = getContext().getResources();
		int rowHeight = res.getDimensionPixelSize(R.dimen.epg_row_height);

		// An empty view the width of a booking button, pinned to the right edge and pulled in by
		// the pager overlap, kept in bookingPopupAnchorView as a fixed point within the row.
		bookingPopupAnchorView = new View(getContext());
		int bookingButtonWidth = res.getDimensionPixelSize(R.dimen.epg_booking_btn_width);
		LayoutParams anchorLayoutParams = new LayoutParams(bookingButtonWidth, rowHeight);
		anchorLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		anchorLayoutParams.rightMargin = res.getDimensionPixelOffset(R.dimen.epg_pager_overlap);
		addView(bookingPopupAnchorView, 0, anchorLayoutParams);

		programmePager = new EpgProgrammePager_Default(getContext(), null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		// The pager starts where the channel panel ends; onTouchDown uses the same dimension to
		// split touches between panel and pager.
		lp.leftMargin = res.getDimensionPixelSize(R.dimen.epg_channel_bg_w);
		// Both views are added at index 0, so the pager ends up lowest, then the anchor, then the
		// inflated layout.
		addView(programmePager, 0, lp);

		channelBG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick();
			}
		});
		channelBG.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so the plain click handler does not also
				// run.
				handleLongClick();
				return true;
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerListeners();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		deregisterListeners();
	}

	private void handleClick() {
		// With no channel bound, clicks do nothing.
		if (channel != null) {
			if (remoteControlManager.isRemoteControlAvailable())
				remoteControlManager.changeChannel(channel);
			else
				launchScheduleActivity();
		}
	}

	private void handleLongClick() {
		if (channel != null) {
			launchScheduleActivity();
		}
	}

	private void launchScheduleActivity()
	{
		new ScheduleActivity.IntentBuilder(getContext(), channel)
				.setTitle(channel.getName())
				.setSubtitle(channel.getLCN())
				.startActivity();
	}

	public void setChannel(EpgChannel channel, boolean isSearchResult) {
		// Runs while the old channel is still set, because deregisterListeners only acts when
		// channel is non-null; this also keeps registerListeners below from adding this view a
		// second time. Passing null leaves the view deregistered with its old contents still
		// shown.
		deregisterListeners();
		this.channel = channel;
		if (channel != null) {
			channelBG.setBackgroundResource(R.drawable.epg_channel_bg);
			channelName.setText(channel.getName());
			channelName.setVisibility(VISIBLE);
			channelLogo.setImageUrl(channel.getLogo(), channelName);
			// The HD badge needs both an HD channel and the current provider's isUseHD setting.
			channelHD.setVisibility(channel.isHD() && BeldetroApplication.get(CurrentProviderManager.class).isUseHD() ? VISIBLE : GONE);
			channelNumber.setText(channel.getLCN());
			registerListeners();
			EpgChannelStubs channelStubs = epg.getChannelStubs(channel.getServiceId());
			programmePager.setChannelStubs(channelStubs, channel.getMasterbrandId(), EpgTargetTime.getTargetTime());
		}
	}

	/**
	 * Called from setChannel and onAttachedToWindow; the null check means an unbound view never
	 * registers.
	 */
	private void registerListeners() {
		if (channel != null) {
			remoteControlManager.addChannelChangedListener(this, true);
		}
	}

	private void deregisterListeners() {
		if (channel != null)
			remoteControlManager.removeChannelChangedListener(this);
	}

	@Override
	public void onRemoteControlChannelChanged(String channelServiceId) {
	}

	/* Scrollable interface implementation */
	@Override
	public void onTouchDown(int x, int y) {
		// x is measured from the row's left edge. With a 100px panel, x = 100 counts as a pager
		// touch and x = 99 does not. The flag is kept so onTouchUp reaches the pager only for a
		// gesture that began there.
		didTouchProgramme = x >= getResources().getDimensionPixelOffset(R.dimen.epg_channel_bg_w);
		if (didTouchProgramme)
			programmePager.onTouchDown(x, y);
	}

	@Override
	public void onTouchUp(int x, int y, boolean isTap) {
		if (didTouchProgramme)
			programmePager.onTouchUp(x, y, isTap);
	}

	@Override
	public void onHorizontalDragStarted() {
		// Drags go to the pager whatever the touch-down position, unlike taps.
		programmePager.onHorizontalDragStarted();
	}

	@Override
	public void onHorizontalDrag(float dx) {
		programmePager.onHorizontalDrag(dx);
	}

	@Override
	public void onHorizontalDragStopped(float flingVelocity) {
		programmePager.onHorizontalDragStopped(flingVelocity);
	}
}
