/*
 * Orders reflected Field objects alphabetically by name via String.compareTo; PrefsStore.putFields
 * sorts with it before writing.
 */
package torrozo.software.core.storage;

import java.lang.reflect.Field;
import java.util.Comparator;

class AscendingFieldComparator implements Comparator {
    public int compareNames(Field a, Field b) {
        return a.getName().compareTo(b.getName());
    }

    @Override
    public int compare(Object a, Object b) {
        return compareNames((Field) a, (Field) b);
    }
}
