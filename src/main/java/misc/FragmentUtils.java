/*
 * Static helpers that wrap support-library FragmentManager transactions for adding, replacing,
 * showing and hiding fragments, and that find a callback owner up the fragment tree. Most public
 * overloads fill in defaults (container 0, null tag, no animation, normal commit) and pass them on
 * to addFragmentInternal, showFragmentInternal or hideFragmentInternal. Each of those builds one
 * transaction, can set a fade animation, and commits it. The maybeInstantiate variants first look
 * a fragment up by tag and create one only when none is registered, using the tag itself as the
 * fragment's class name. Results go back to the caller through an unchecked cast to the type it
 * expects.
 */
package misc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 *	Helper functions for fragment management
 */
public class FragmentUtils
{

	/**
	 * Searches at most two fragment levels up, then the hosting activity, and returns the first
	 * one that is an instance of callbackInterface. For example, a child fragment inside a parent
	 * fragment inside an activity checks the parent, then the grandparent, then the activity.
	 * Returns null when nothing matches or the fragment is detached.
	 */
	public static <T> T getParent(Fragment fragment, Class<T> callbackInterface)
	{
		// Firstly see if this view should have a fragment as the parent
		Fragment callback = fragment.getParentFragment();
		if(callback != null)
		{
			// Maybe the parent fragment implements it
			if(callbackInterface.isInstance(callback))
			{
				return cast(callback);
			}

			// Check if the super parent fragment implements it
			callback = callback.getParentFragment();
			// The grandparent is reached only when the direct parent did not match; levels above
			// it are never examined.
			if(callback != null && callbackInterface.isInstance(callback))
			{
				return cast(callback);
			}
		}

		// Fall back to using the parent activity
		// Firstly see if the current fragment is attached to an activity, and if so if the activity
		// implements the required callback
		FragmentActivity activity = fragment.getActivity();
		if(activity != null && callbackInterface.isInstance(activity))
		{
			return cast(activity);
		}

		return null;
	}

	
	/**
	 * Returns the fragment already registered under tag, or a new unattached instance whose class
	 * name is the tag; the new instance is not added to fm.
	 */
	public static <T extends Fragment> T maybeInstantiateFragment(Context context, FragmentManager fm, String tag)
	{
		return maybeInstantiateFragment(context, fm, tag, null);
	}
	
	public static <T extends Fragment> T maybeInstantiateFragment(Context context, FragmentManager fm, String tag, Bundle arguments)
	{
		T fragment = findFragmentByTag(fm, tag);
		if(fragment == null)
		{
			// The tag is passed to Fragment.instantiate as the class name, so here it must be a
			// fully qualified Fragment subclass name or instantiation fails.
			fragment = instantiateFragment(context, tag, arguments);
		}
		return fragment;
	}
	

	/**
	 * Container id 0 adds the fragment without placing it in any view, so it can be reached only
	 * by its tag.
	 */
	public static <T extends Fragment> T addFragment(FragmentManager fm, T fragment, String tag)
	{
		return addFragment(fm, 0, fragment, tag);
	}

	public static <T extends Fragment> T addFragment(FragmentManager fm, int containerViewId, T fragment)
	{
		return addFragment(fm, containerViewId, fragment, null);
	}

	public static <T extends Fragment> T addFragment(FragmentManager fm, int containerViewId, T fragment, String tag)
	{
		return addFragment(fm, containerViewId, fragment, tag, false);
	}

	/**
	 * Uses commit(), which throws IllegalStateException if called after the host has saved its
	 * instance state; the AllowingStateLoss variants are for that window.
	 */
	public static <T extends Fragment> T addFragment(FragmentManager fm, int containerViewId, T fragment, String tag, boolean animate)
	{
		return addFragmentInternal(fm, containerViewId, fragment, tag, animate, false);
	}


	public static <T extends Fragment> T addFragmentAllowingStateLoss(FragmentManager fm, T fragment, String tag)
	{
		return addFragmentAllowingStateLoss(fm, 0, fragment, tag);
	}

	public static <T extends Fragment> T addFragmentAllowingStateLoss(FragmentManager fm, int containerViewId, T fragment)
	{
		return addFragmentAllowingStateLoss(fm, containerViewId, fragment, null);
	}

	public static <T extends Fragment> T addFragmentAllowingStateLoss(FragmentManager fm, int containerViewId, T fragment, String tag)
	{
		return addFragmentAllowingStateLoss(fm, containerViewId, fragment, tag, false);
	}

	public static <T extends Fragment> T addFragmentAllowingStateLoss(FragmentManager fm, int containerViewId, T fragment, String tag, boolean animate)
	{
		return addFragmentInternal(fm, containerViewId, fragment, tag, animate, true);
	}


	/**
	 * Shared by both add families; a null fragment returns null without starting a transaction.
	 * The commit is scheduled rather than run at once, so a findFragmentByTag straight afterwards
	 * may not see the fragment yet.
	 */
	private static <T extends Fragment> T addFragmentInternal(FragmentManager fm, int containerViewId, T fragment, String tag, boolean animate, boolean allowingStateLoss)
	{
		if(fragment == null)
		{
			return null;
		}

		FragmentTransaction ft = fm.beginTransaction();
		if(animate)
		{
			// Must come before add, because custom animations apply only to operations added after
			// them in the transaction.
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}

		ft.add(containerViewId, fragment, tag);

		if(allowingStateLoss)
		{
			ft.commitAllowingStateLoss();
		}
		else
		{
			ft.commit();
		}

		return fragment;
	}


	/**
	 * Add a fragment but hide it.
	 */
	public static <T extends Fragment> T addHiddenFragment(FragmentManager fm, int containerViewId, T fragment, String tag)
	{
		// Add and hide happen in one transaction, so the fragment's view is never shown before it
		// is hidden.
		fm.beginTransaction()
				.add(containerViewId, fragment, tag)
				.hide(fragment)
				.commit();
		return fragment;
	}

	
	
	public static <T extends Fragment> T maybeInstantiateAndAddFragment(Context context, FragmentManager fm, int containerViewId, String tag)
	{
		return maybeInstantiateAndAddFragment(context, fm, containerViewId, tag, null);
	}
	
	/**
	 * Creates and adds a fragment only when none has this tag; an existing one is returned as it
	 * is, even if hidden or in another container. The new fragment is added under the same tag, so
	 * later calls find it.
	 */
	public static <T extends Fragment> T maybeInstantiateAndAddFragment(Context context, FragmentManager fm, int containerViewId, String tag, Bundle arguments)
	{
		T fragment = findFragmentByTag(fm, tag);
		if(fragment == null)
		{
			fragment = instantiateFragment(context, tag, arguments);
			fragment = addFragment(fm, containerViewId, fragment, tag);
		}
		return fragment;
	}


	/**
	 * replace removes every fragment currently added to containerViewId and then adds this one,
	 * all in a single normal commit.
	 */
	public static <T extends Fragment> T replaceFragment(FragmentManager fm, int containerViewId, T fragment)
	{
		return replaceFragment(fm, containerViewId, fragment, null);
	}

	public static <T extends Fragment> T replaceFragment(FragmentManager fm, int containerViewId, T fragment, String tag)
	{
		return replaceFragment(fm, containerViewId, fragment, tag, false);
	}


	public static <T extends Fragment> T replaceFragment(FragmentManager fm, int containerViewId, T fragment, String tag, boolean animate)
	{
		FragmentTransaction ft = fm.beginTransaction();
		if(animate)
		{
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}

		ft.replace(containerViewId, fragment, tag)
				.commit();

		return fragment;
	}

	
	public static <T extends Fragment> T maybeInstantiateAndReplaceFragment(Context context, FragmentManager fm, int containerViewId, String tag)
	{
		return maybeInstantiateAndReplaceFragment(context, fm, containerViewId, tag, null);
	}
	
	/**
	 * Same lookup-first pattern as maybeInstantiateAndAddFragment, but the new fragment replaces
	 * whatever the container holds.
	 */
	public static <T extends Fragment> T maybeInstantiateAndReplaceFragment(Context context, FragmentManager fm, int containerViewId, String tag, Bundle arguments)
	{
		T fragment = findFragmentByTag(fm, tag);
		if(fragment == null)
		{
			fragment = instantiateFragment(context, tag, arguments);
			fragment = replaceFragment(fm, containerViewId, fragment, tag);
		}
		return fragment;
	}


	public static <T extends Fragment> T showFragment(FragmentManager fm, String tag)
	{
		return showFragment(fm, tag, false);
	}

	/**
	 * The lookup may yield null; showFragmentInternal then returns null and no transaction is
	 * made.
	 */
	public static <T extends Fragment> T showFragment(FragmentManager fm, String tag, boolean animate)
	{
		T fragment = findFragmentByTag(fm, tag);
		return showFragment(fm, fragment, animate);
	}

	public static <T extends Fragment> T showFragment(FragmentManager fm, T fragment)
	{
		return showFragment(fm, fragment, false);
	}

	public static <T extends Fragment> T showFragment(FragmentManager fm, T fragment, boolean animate)
	{
		return showFragmentInternal(fm, fragment, animate, false);
	}


	public static <T extends Fragment> T showFragmentAllowingStateLoss(FragmentManager fm, String tag)
	{
		return showFragmentAllowingStateLoss(fm, tag, false);
	}

	public static <T extends Fragment> T showFragmentAllowingStateLoss(FragmentManager fm, String tag, boolean animate)
	{
		T fragment = findFragmentByTag(fm, tag);
		return showFragmentAllowingStateLoss(fm, fragment, animate);
	}

	public static <T extends Fragment> T showFragmentAllowingStateLoss(FragmentManager fm, T fragment)
	{
		return showFragmentAllowingStateLoss(fm, fragment, false);
	}

	public static <T extends Fragment> T showFragmentAllowingStateLoss(FragmentManager fm, T fragment, boolean animate)
	{
		return showFragmentInternal(fm, fragment, animate, true);
	}

	/**
	 * show only makes a hidden fragment's view visible again; it does not add the fragment, so the
	 * fragment must already be in fm.
	 */
	private static <T extends Fragment> T showFragmentInternal(FragmentManager fm, T fragment, boolean animate, boolean allowingStateLoss)
	{
		if(fragment == null)
		{
			return null;
		}

		FragmentTransaction ft = fm.beginTransaction();
		if(animate)
		{
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}

		ft.show(fragment);

		if(allowingStateLoss)
		{
			ft.commitAllowingStateLoss();
		}
		else
		{
			ft.commit();
		}

		return fragment;
	}

	
	public static <T extends Fragment> T hideFragment(FragmentManager fm, String tag)
	{
		return hideFragment(fm, tag, false);
	}
	
	public static <T extends Fragment> T hideFragment(FragmentManager fm, String tag, boolean animate)
	{
		T fragment = findFragmentByTag(fm, tag);
		return hideFragment(fm, fragment, animate);
	}


	public static <T extends Fragment> T hideFragment(FragmentManager fm, T fragment)
	{
		return hideFragment(fm, fragment, false);
	}

	public static <T extends Fragment> T hideFragment(FragmentManager fm, T fragment, boolean animate)
	{
		return hideFragmentInternal(fm, fragment, animate, false);
	}


	public static <T extends Fragment> T hideFragmentAllowingStateLoss(FragmentManager fm, String tag)
	{
		return hideFragmentAllowingStateLoss(fm, tag, false);
	}

	public static <T extends Fragment> T hideFragmentAllowingStateLoss(FragmentManager fm, String tag, boolean animate)
	{
		T fragment = findFragmentByTag(fm, tag);
		return hideFragmentAllowingStateLoss(fm, fragment, animate);
	}

	public static <T extends Fragment> T hideFragmentAllowingStateLoss(FragmentManager fm, T fragment)
	{
		return hideFragmentAllowingStateLoss(fm, fragment, false);
	}

	public static <T extends Fragment> T hideFragmentAllowingStateLoss(FragmentManager fm, T fragment, boolean animate)
	{
		return hideFragmentInternal(fm, fragment, animate, true);
	}


	/**
	 * Hiding keeps the fragment added and its state alive; only its view is hidden, so
	 * showFragment can bring it back later.
	 */
	private static <T extends Fragment> T hideFragmentInternal(FragmentManager fm, T fragment, boolean animate, boolean allowingStateLoss)
	{
		if(fragment == null)
		{
			return null;
		}

		FragmentTransaction ft = fm.beginTransaction();
		if(animate)
		{
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}

		ft.hide(fragment);

		if(allowingStateLoss)
		{
			ft.commitAllowingStateLoss();
		}
		else
		{
			ft.commit();
		}

		return fragment;
	}
	
	
	/**
	 * Because the cast is unchecked, a fragment of another type under this tag shows up as a
	 * ClassCastException at the caller's assignment, not here.
	 */
	public static <T extends Fragment> T findFragmentByTag(FragmentManager fm, String tag)
	{
		return cast(fm.findFragmentByTag(tag));
	}
	
	public static <T extends Fragment> T instantiateFragment(Context context, String tag)
	{
		return instantiateFragment(context, tag, null);
	}
	
	/**
	 * arguments may be null; a non-null bundle becomes the new fragment's arguments.
	 */
	public static <T extends Fragment> T instantiateFragment(Context context, String tag, Bundle arguments)
	{
		return cast(Fragment.instantiate(context, tag, arguments));
	}
	

	/**
	 * Erasure makes this cast do nothing at runtime; the type check happens where the caller
	 * stores the result in its declared type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o)
	{
		return (T) o;
	}

}
