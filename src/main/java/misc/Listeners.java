/*
 * Keeps listeners grouped by a string key (null by default), each held by a hard or weak
 * reference, and delivers events to them either one listener at a time or as a per-key list. While
 * a dispatch is running, isDispatching is set, and add, remove and clear calls are queued as
 * PendingOp records instead of changing map. When the dispatch finishes, they are replayed in the
 * order they arrived. Cleared weak references are pruned whenever add, remove or dispatch walks a
 * list.
 */
package misc;

import com.beldetro.android.caa.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listeners
 * Helper class for managing events, using
 * class extensions, hard references and/or
 * weak references.
 */
public class Listeners<T> {
	private static final String TAG = Listeners.class.getSimpleName();
	public static final int REFTYPE_HARD = 1;
	public static final int REFTYPE_WEAK = 2;
	private static final int OP_ADD = 1;
	private static final int OP_REMOVE = 2;
	private static final int OP_CLEAR = 3;

	/**
	 * ref
	 * holds a hard or weak reference to a listener
	 */
	private class Ref {
		/**
		 * For REFTYPE_HARD or REFTYPE_WEAK exactly one of hardRef and weakRef is set; get()
		 * prefers hardRef.
		 */
		T hardRef;
		WeakReference<T> weakRef;

		Ref(T listener, int refType) {
			if (refType == REFTYPE_HARD)
				hardRef = listener;
			else if (refType == REFTYPE_WEAK)
				weakRef = new WeakReference<>(listener);
		}

		T get() {
			return hardRef != null ? hardRef : weakRef.get();
		}
	}

	/**
	 * A null key is allowed because HashMap accepts it, and it is the key the keyless add and
	 * remove use.
	 */
	protected Map<String, List<Ref>> map = new HashMap<>();

	class PendingOp {
		int op;
		String key;
		T listener;
		int refType;

		PendingOp(int op, String key, T listener, int refType) {
			this.op = op;
			this.key = key;
			this.listener = listener;
			this.refType = refType;
		}
	}

	protected boolean isDispatching;
	protected List<PendingOp> pendingOps;

	/**
	 * Ops collect in a list created on first need; doPendingOps throws the list away once it has
	 * replayed them.
	 */
	void addPendingOp(PendingOp op) {
		Logger.w(TAG, "Deferring op " + op.op + " until event dispatch completes");
		if (pendingOps == null) {
			pendingOps = new ArrayList<PendingOp>();
		}
		pendingOps.add(op);
	}


	public void add(T listener, int refType) {
		add(null, listener, refType);
	}

	/**
	 * Duplicates are found with equals, not identity, within this key's list only, so the same
	 * listener can still be added under another key.
	 */
	public void add(String key, T listener, int refType) {
		if (isDispatching) // currently in the midst of dispatching events?
		{
			addPendingOp(new PendingOp(OP_ADD, key, listener, refType));
		} else {
			List<Ref> list = map.get(key);
			if (list == null) {
				list = new ArrayList<>();
				map.put(key, list);
			}
			// check if this listener is already listening -- we don't want a given listener to be
			// registered more than once.
			boolean alreadyGotThisListener = false;
			for (Iterator<Ref> iterator = list.iterator(); iterator.hasNext(); ) {
				Ref ref = iterator.next();
				T existing = ref.get();
				if (existing == null) {
					Logger.w(TAG, " dead listener reference found for key " + key + " for listener relating to class " + listener.getClass().getName());
					iterator.remove();
					continue;
				}
				if (existing.equals(listener)) {
					alreadyGotThisListener = true;
				}
			}
			if (alreadyGotThisListener) {
				Logger.w(TAG, "add(" + key + "," + listener.toString() + ") called but listener already listening");
			} else {
				list.add(new Ref(listener, refType));
			}
		}
	}

	public void remove(T listener) {
		remove(null, listener);
	}

	public void remove(String key, T listener) {
		if (isDispatching) // currently in the midst of dispatching events?
		{
			// refType is stored only to fill the record; removal ignores it.
			addPendingOp(new PendingOp(OP_REMOVE, key, listener, REFTYPE_HARD));
		} else {
			List<Ref> list = map.get(key);
			if (list == null) {
				Logger.w(TAG, "remove(" + key + ") called from" + listener.getClass().getName() + " but there are no listeners for the given key");
			} else {
				boolean removedListener = false;
				for (Iterator<Ref> iterator = list.iterator(); iterator.hasNext(); ) {
					Ref ref = iterator.next();
					T existing = ref.get();
					if (existing == null) {
						Logger.w(TAG, " dead listener reference found for key " + key + " for listener relating to class " + listener.getClass().getName());
						iterator.remove();
						continue;
					}
					if (existing.equals(listener)) {
						iterator.remove();
						removedListener = true;
					}
				}
				// Removing the last listener drops the key, so dispatchPerKey no longer visits it.
				if (list.size() == 0)
					map.remove(key);    // drop the key if its list is now empty

				if (!removedListener) {
					Logger.w(TAG, "remove(" + key + "," + listener.toString() + ") failed to find listener.");
				}
			}

		}
	}


	/***
	 * Event
	 */
	public static abstract class Event<T> {
		protected abstract void dispatch(T listener);
	}

	/**
	 * EventPerKey
	 */
	public static abstract class EventPerKey<T> {
		protected abstract void dispatch(String key, List<T> listeners);
	}

	/**
	 * dispatch
	 */
	public void dispatch(Event<T> event) {
		// Calls event.dispatch once for each live listener under every key, removing cleared weak
		// references as it goes. Changes that listeners make during the loop are deferred, so the
		// iterators stay valid.
		isDispatching = true;

		for (Map.Entry<String, List<Ref>> entry : map.entrySet()) {
			List<Ref> list = entry.getValue();
			for (Iterator<Ref> iterator = list.iterator(); iterator.hasNext(); ) {
				Ref ref = iterator.next();
				T listener = ref.get();
				if (listener == null) {
					iterator.remove();
					continue;
				}
				event.dispatch(listener);
			}
		}

		isDispatching = false;

		doPendingOps();
	}

	public void dispatchPerKey(EventPerKey<T> event) {
		isDispatching = true;

		for (Map.Entry<String, List<Ref>> entry : map.entrySet()) {
			dispatchPerKeyInternal(entry.getKey(), entry.getValue(), event);
		}

		isDispatching = false;

		doPendingOps();
	}

	public void dispatchForSingleKey(String key, EventPerKey<T> event) {
		isDispatching = true;

		List<Ref> list = map.get(key);
		if (list != null) {
			dispatchPerKeyInternal(key, list, event);
		}

		isDispatching = false;

		doPendingOps();
	}

	/**
	 * Copies the live listeners into a fresh list so the callback never sees Ref objects. Dead
	 * entries are skipped but left in list, and a key whose listeners are all gone gets no
	 * callback.
	 */
	private void dispatchPerKeyInternal(String key, List<Ref> list, EventPerKey<T> event) {
		List<T> realList = new ArrayList<T>();

		for (Ref ref : list) {
			T listener = ref.get();
			if (listener == null)
				continue;
			realList.add(listener);
		}

		if (realList.size() > 0) {
			event.dispatch(key, realList);
			realList.clear();
		}
	}

	/**
	 * Runs after isDispatching is cleared, so each replayed op takes effect directly. For example,
	 * a queued remove followed by a queued add of the same listener leaves it registered.
	 */
	private void doPendingOps() {
		// execute any pending add/remove operations
		if (pendingOps != null) {
			for (PendingOp op : pendingOps) {
				if (op.op == OP_ADD)
					add(op.key, op.listener, op.refType);
				else if (op.op == OP_REMOVE)
					remove(op.key, op.listener);
				else if (op.op == OP_CLEAR)
					clear();
			}
			pendingOps.clear();
			pendingOps = null;
		}
	}

	public void clear() {
		// A clear requested during a dispatch takes effect after the loop, and any adds queued
		// after it in the same batch are applied on top of it.
		if (isDispatching) // currently in the midst of dispatching events?
		{
			addPendingOp(new PendingOp(OP_CLEAR, null, null, 0));
		} else {
			map.clear();
		}
	}

}
