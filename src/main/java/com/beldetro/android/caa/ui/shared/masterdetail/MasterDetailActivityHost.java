/*
 * Hosts a master list fragment and routes section selections either into a detail pane or into a
 * separate activity. onCreate inflates the host layout, caches the fragment manager and the detail
 * and loading views, and puts the subclass-supplied master fragment into the master container.
 * Whether a detail container view was found decides two-pane mode for every later call.
 * onSectionSelected looks up the chosen section in mSections, then swaps the detail fragment in
 * two-pane mode or starts the section's detail activity otherwise. Plain subtitle setters cannot
 * show a subtitle; only the forced variants pass one through.
 */
package com.beldetro.android.caa.ui.shared.masterdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.SectionTypes;

import misc.FragmentUtils;

/**
 * SectionTypeT is an enum that also implements the section-type interface, so its constants serve
 * as keys for sections in mSections.
 */
public abstract class MasterDetailActivityHost<SectionTypeT extends Enum<SectionTypeT> & SectionTypes.SectionTypeEnum> extends ZeeActivityBase {

	private FragmentManager mFragmentManager;
	/**
	 * Null when the inflated layout has no view with id detail_container; isTwoPane depends on
	 * this.
	 */
	private View mDetailContainer;
	private View mLoadingView;
	private SectionTypes<SectionTypeT> mSections;
	/**
	 * Starts null, so the first two-pane selection always goes ahead.
	 */
	private SectionTypeT mCurrentSectionType;
	protected Fragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_detail_host);
		mFragmentManager = getSupportFragmentManager();
		mDetailContainer = findViewById(R.id.detail_container);
		mLoadingView = findViewById(R.id.loading_spinner);

		// The master fragment class name is passed as the tag to both helper calls, so that one
		// tag identifies the fragment in the master container.
		MasterFragment mStreamFragment = (MasterFragment) FragmentUtils.maybeInstantiateFragment(this, 
				getSupportFragmentManager(), 
				getModuledMasterFragmentClass().getName());
		FragmentUtils.replaceFragment(getSupportFragmentManager(), 
				R.id.master_detail_container,
				mStreamFragment, 
				getModuledMasterFragmentClass().getName());

		mSections = new SectionTypes<SectionTypeT>();
		
		// In single pane with a fading action bar, the drawers' top margin must leave room for the action bar
		if (hasFadingActionBarInSinglePane() && !isTwoPane()) {
			setActionBarHeightToTopMarginDrawers();
		}
	}
	
	@Override
	public void setSubtitle(CharSequence subtitle) {
		// Do nothing generally, as we want the subtitle to be always empty
		if (subtitle == null) {
			super.setSubtitle(null);
		}
	}
	
	@Override
	public void setSubtitle(int resId) {
		// Do nothing generally, as we want the subtitle to be always empty
	}
	
	/**
	 * Goes straight to the parent's setter, bypassing the overrides above.
	 */
	public void setSubtitleForced(CharSequence subtitle) {
		super.setSubtitle(subtitle);
	}
	
	public void setSubtitleForce(int resId) {
		super.setSubtitle(resId);
	}
	
	public Section getSection(SectionTypeT sectionTypeEnum){
		return mSections.getSection(sectionTypeEnum);
	}

	public boolean shouldSetActivityTitle() {
		return isTwoPane();
	}
	/**
	 * True only when the inflated layout held a detail_container view.
	 */
	public boolean isTwoPane() {
		return (mDetailContainer!=null);
	}

	protected abstract Class<? extends MasterFragment> getModuledMasterFragmentClass();
	/**
	 * @return True if a fading action bar must be used in the single pane version
	 */
	protected abstract boolean hasFadingActionBarInSinglePane();

	protected void onSectionSelected(SectionTypeT sectionType, Bundle args) {
		// In two-pane mode, selecting the current section again does nothing and keeps the detail
		// fragment that is shown. In single pane, every selection launches an activity, even a
		// repeated one.
		if(!isTwoPane() || sectionType!=mCurrentSectionType){
			SectionTypeT prevSectionType = mCurrentSectionType;
			mCurrentSectionType = sectionType;
			Section section = getSection(sectionType);
			if(isTwoPane()){
				Class<? extends ZeeFragmentBase> detailFragmentClass = section.getDetailFragmentClass();
				String fragmentTag = detailFragmentClass.getName();
				mCurrentFragment = FragmentUtils.maybeInstantiateFragment(this, mFragmentManager, fragmentTag, args);
				FragmentUtils.replaceFragment(mFragmentManager, R.id.detail_container, mCurrentFragment, fragmentTag, true);
				// Marks the new section's view holder as selected and clears the previous one, so
				// only one entry shows as selected.
				if(section!=null && section.getViewHolder()!=null) {
					section.getViewHolder().setSelected(true);
					if(prevSectionType!=null && getSection(prevSectionType).getViewHolder()!=null) getSection(prevSectionType).getViewHolder().setSelected(false);
				}
			} else{
				Class<? extends ZeeActivityBase> detailActivityClass = section.getDetailActivityClass();
				Intent intent = new Intent(this, detailActivityClass);
				// Extras are copied only when args exist; with null args the activity starts with
				// a bare intent.
				if (args != null) {
					intent.putExtras(args);
				}
				startActivity(intent);
			}
		}
	}
	
	public void showLoadingView(boolean show) {
		// GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
		mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
