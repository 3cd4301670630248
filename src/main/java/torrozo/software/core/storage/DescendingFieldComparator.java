/*
 * Orders reflected Field objects by name in reverse of String.compareTo; PrefsStore.getFields
 * sorts with it before reading values.
 */
package torrozo.software.core.storage;

import java.lang.reflect.Field;
import java.util.Comparator;

class DescendingFieldComparator implements Comparator {
    public int compareNamesDescending(Field a, Field b) {
        return - 1 * a.getName().compareTo(b.getName());
    }

    @Override
    public int compare(Object a, Object b) {
        return compareNamesDescending((Field) a, (Field) b);
    }
}
