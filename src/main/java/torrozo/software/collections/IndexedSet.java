/*
 * Keeps a list of distinct objects alongside a map from each object to its list position, so add,
 * membership checks and removal by value need no scan. Removal moves the last item into the freed
 * slot, so insertion order is not preserved.
 */
package torrozo.software.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IndexedSet implements Serializable {
	
	private ArrayList items;
	private HashMap indexes;
	
	public IndexedSet() {
		items = new ArrayList();
		indexes = new HashMap();
	}
	
	public IndexedSet(int capacity) {
		items = new ArrayList();
		indexes = new HashMap();
	}
	
	public int size() {
		return items.size();
	}

	public Object get(int index) {
		return items.get(index);
	}
	
	public Object removeAt(int index) {
		Object result = items.get(index);
		if(indexes.remove(result) == null) {
			result = null;
		} else {
			// Swap-remove: removing index 1 of [a,b,c] copies c into slot 1, maps c to 1, then
			// drops the tail, leaving [a,c].
			items.set(index, items.get(items.size()-1));
			// keep the moved item's index in sync
			if(index < items.size()-1) {
				indexes.put(items.get(index), index);
			}
			items.remove(items.size()-1);
		}
		return result;
	}
	
	public boolean add(Object item) {
		boolean result;
		if(indexes.containsKey(item)) {
			result = false;
		} else {
			// The index is recorded before the add, so it equals the new item's position; the
			// first item added maps to 0.
			indexes.put(item, items.size());
			items.add(item);
			result = true;
		}
		return result;
	}
	
	public Object remove(Object item) {
		Object result;
		// Removing from the map also tests membership: null means the item is not in the set, and
		// the list is left untouched.
		Integer index = (Integer) indexes.remove(item);
		if(index == null) {
			result = null;
		} else {
		    result = items.get(index);
		    items.set(index, items.get(items.size()-1));
		    // the removed item must not be put back when it was the last one
		    if(index < items.size()-1) {
		        indexes.put(items.get(index), index);
		    }
		    items.remove(items.size()-1);
		}
		return result;
	}
	
	public void clear() {
		items.clear();
		indexes.clear();
	}
}
