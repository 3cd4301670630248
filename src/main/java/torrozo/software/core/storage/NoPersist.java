/*
 * Runtime-retained marker; PrefsStore's putFields and getFields skip fields carrying it.
 */
package torrozo.software.core.storage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NoPersist {
}
