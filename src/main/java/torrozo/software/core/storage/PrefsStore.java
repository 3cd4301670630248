/*
 * Persists app state two ways: whole Serializable objects to internal files, and an object's
 * fields to SharedPreferences by reflection. saveObject serializes an object, appends a 4-byte
 * hash of those bytes and writes it through openFileOutput; loadObject reads the body, checks the
 * hash and deserializes, returning null on any problem. putFields walks the declared fields,
 * recursing into arrays and nested objects, and stages each value under a dotted key such as
 * "settings.camera.zoom"; getFields walks the same key scheme to fill an existing object in place.
 * Both reflection methods skip the same fields, so keys written by one are the keys read by the
 * other.
 */
package torrozo.software.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import torrozo.software.ui.Notifier;

public class PrefsStore {

    /**
     * Reads a file written by saveObject: the serialized object followed by its 4-byte hash.
     * Returns the deserialized object, or null when the hash does not match (after a toast) or
     * when anything throws.
     */
    public static Object loadObject(Context currentContext, String filename) {
        Object object = null;
        ObjectInputStream in = null;
        ByteArrayInputStream bis = null;
        FileInputStream fis = null;

        try {
            // For a missing file File.length() is 0, so the array size is -4 and throws; that and
            // every later exception falls into the empty catch and yields null with no toast.
            File file = new File(currentContext.getFilesDir(), filename);
            // the file ends with a 4-byte hash of the serialized bytes before it
            byte[] buf = new byte[(int) file.length()-4];
            fis = currentContext.openFileInput(filename);
            // Fills buf with the body bytes and leaves the stream at the trailing hash, which the
            // DataInputStream wrapped around the same stream reads next.
            fis.read(buf);
            DataInputStream dis = new DataInputStream(fis);
            int hashCode = dis.readInt();
            // The hash is recomputed over the body just read, so a body that differs from the
            // saved one is rejected before deserialization unless its hash happens to match.
            if (hashCode != Arrays.hashCode(buf)) {
                Notifier.showToast(currentContext, "Failed to validate file "+filename+" .");
                return null;
            }
            bis = new ByteArrayInputStream(buf);
            in = new ObjectInputStream(bis);
            // The caller gets Object and must cast; a class whose serialized form no longer
            // matches the stored bytes throws here and ends as null.
            object = in.readObject();
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }

        return object;
    }

    /**
     * Stages every persistable field of target into the editor without committing; the caller must
     * call apply or commit. Keys are prefsKey, a dot and the field name, with [i] for array
     * elements and further dots for nested objects: prefsKey "settings" with int field "volume"
     * gives "settings.volume", element 2 of array "slots" gives "settings.slots[2]", and field
     * "zoom" of object field "camera" gives "settings.camera.zoom".
     */
    public static void putFields(Object target, SharedPreferences.Editor preferenceEditor, String prefsKey) throws IllegalAccessException {
        // Only fields declared on target's own runtime class are seen, not inherited ones, and
        // static fields are not filtered out.
        Field[] fields = target.getClass().getDeclaredFields();
        Arrays.sort(fields, new AscendingFieldComparator());

        for (int loop = 0; loop < fields.length; loop++) {
            Field field = fields[loop];

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            // getFields applies the same three skips, keeping the written and read field sets
            // equal.
            if (Modifier.isFinal(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            if (field.isAnnotationPresent(NoPersist.class)) {
                continue;
            }

            Class fieldType = field.getType();

            // Only the elements are stored, never the length; getFields reads back as many
            // elements as its target array already has.
            if (fieldType.isArray()) {
                Class componentType = fieldType.getComponentType();

                for (int i = 0; i < Array.getLength(field.get(target)); i++) {

                    if (componentType.equals(char.class) || componentType.equals(Character.class)) {

                        // A char is stored as its int code, so 'A' becomes 65.
                        preferenceEditor.putInt(prefsKey + "." + field.getName() + "[" + i + "]", (Character) Array.get(field.get(target), i));

                    } else if (componentType.equals(boolean.class) || componentType.equals(Boolean.class)) {

                        preferenceEditor.putBoolean(prefsKey + "." + field.getName() + "[" + i + "]", (Boolean) Array.get(field.get(target), i));

                    } else if (componentType.equals(short.class) || componentType.equals(Short.class)) {

                        // SharedPreferences has no short type, so the value widens to int.
                        preferenceEditor.putInt(prefsKey + "." + field.getName() + "[" + i + "]", (Short) Array.get(field.get(target), i));

                    } else if (componentType.equals(int.class) || componentType.equals(Integer.class)) {

                        preferenceEditor.putInt(prefsKey + "." + field.getName() + "[" + i + "]", (Integer) Array.get(field.get(target), i));

                    }else if (componentType instanceof Class && (componentType).isEnum()) {

                        // Enums are stored by constant name, so reading back after a constant is
                        // renamed makes Enum.valueOf in getFields throw.
                        String enumName = ((Enum) Array.get(field.get(target), i)).name();
                        preferenceEditor.putString(prefsKey + "." + field.getName() + "[" + i + "]", enumName);

                    } else if (componentType.equals(long.class) || componentType.equals(Long.class)) {

                        preferenceEditor.putLong(prefsKey + "." + field.getName() + "[" + i + "]", (Long) Array.get(field.get(target), i));

                    } else if (componentType.equals(float.class) || componentType.equals(Float.class)) {

                        preferenceEditor.putFloat(prefsKey + "." + field.getName() + "[" + i + "]", (Float) Array.get(field.get(target), i));

                    } else if (componentType.equals(double.class) || componentType.equals(Double.class)) {

                        // SharedPreferences has no double type; doubleToLongBits keeps the exact
                        // bits, so the value round-trips without loss.
                        preferenceEditor.putLong(prefsKey + "." + field.getName() + "[" + i + "]", Double.doubleToLongBits((Double) Array.get(field.get(target), i)));

                    } else if (componentType.equals(String.class)) {

                        String aValue = (String) Array.get(field.get(target), i);
                        preferenceEditor.putString(prefsKey + "." + field.getName() + "[" + i + "]", aValue);

                    } else {
                        final String prefsPrefix = prefsKey + "." + field.getName() + "[" + i + "]";

                        // Any other element type is walked as an object under the indexed key, for
                        // example "settings.points[2].x".
                        putFields(Array.get(field.get(target), i), preferenceEditor, prefsPrefix);
                    }
                }
            } else if (fieldType.equals(char.class) || fieldType.equals(Character.class)) {

                preferenceEditor.putInt(prefsKey + "." + field.getName(), (Character) field.get(target));

            } else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {

                preferenceEditor.putBoolean(prefsKey + "." + field.getName(), (Boolean) field.get(target));

            } else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {

                preferenceEditor.putInt(prefsKey + "." + field.getName(), (Short) field.get(target));

            } else if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {

                preferenceEditor.putInt(prefsKey + "." + field.getName(), (Integer) field.get(target));
            }else if (fieldType instanceof Class && (fieldType).isEnum()) {

                String enumName = ((Enum) field.get(target)).name();
                preferenceEditor.putString(prefsKey + "." + field.getName(), enumName);

            } else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {

                preferenceEditor.putLong(prefsKey + "." + field.getName(), (Long) field.get(target));

            } else if (fieldType.equals(float.class) || fieldType.equals(Float.class)) {

                preferenceEditor.putFloat(prefsKey + "." + field.getName(), (Float) field.get(target));

            } else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {

                preferenceEditor.putLong(prefsKey + "." + field.getName(), Double.doubleToLongBits((Double) field.get(target)));

            } else if (fieldType.equals(String.class)) {

                // A null String goes to putString as null, which Android treats as removing the
                // key, so getFields later reads the empty string.
                preferenceEditor.putString(prefsKey + "." + field.getName(), (String) field.get(target));

            } else {
                // A null nested object writes no keys at all, so any keys left from an earlier
                // save stay in place.
                if (field.get(target) != null) {
                    final String prefsPrefix = prefsKey + "." + field.getName();

                    putFields(field.get(target), preferenceEditor, prefsPrefix);
                }
            }
        }
    }

    /**
     * Fills target in place from keys laid out by putFields, visiting the same non-final,
     * non-transient, unannotated declared fields. Absent keys become 0, false, the empty string or
     * the enum's first declared constant. Nothing is created: arrays keep their current length and
     * nested objects must already be non-null, since the recursion calls getClass on them.
     */
    public static void getFields(Object target, SharedPreferences sharedPreferences, String prefsKey) throws IllegalAccessException {
        Field[] fields = target.getClass().getDeclaredFields();
        // Keys depend only on names, so the descending visit order does not change which value
        // each field gets.
        Arrays.sort(fields, new DescendingFieldComparator());

        for (int loop = 0; loop < fields.length; loop++) {
            Field field = fields[loop];

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            if (Modifier.isFinal(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            if (field.isAnnotationPresent(NoPersist.class)) {
                continue;
            }

            Class fieldType = field.getType();

            if (fieldType.isArray()) {
                Class componentType = fieldType.getComponentType();

                // The loop bound is the target array's current length: with a 3-element array and
                // 5 saved elements, indexes 3 and 4 are ignored, and with 5 elements and 3 saved,
                // indexes 3 and 4 get defaults.
                for (int i = 0; i < Array.getLength(field.get(target)); i++) {
                    if (componentType.equals(char.class) || componentType.equals(Character.class)) {

                        // Narrows the stored int code back, so 65 becomes 'A'.
                        Array.set(field.get(target), i, (char) sharedPreferences.getInt(prefsKey + "." + field.getName() + "[" + i + "]", 0));
                    } else if(componentType.equals(boolean.class) || componentType.equals(Boolean.class)) {

                        Array.set(field.get(target), i, sharedPreferences.getBoolean(prefsKey + "." + field.getName() + "[" + i + "]", false));
                    } else if(componentType.equals(short.class) || componentType.equals(Short.class)) {

                        Array.set(field.get(target), i, (short) sharedPreferences.getInt(prefsKey + "." + field.getName() + "[" + i + "]", 0));

                    } else if(componentType.equals(int.class) || componentType.equals(Integer.class)) {

                        Array.set(field.get(target), i, sharedPreferences.getInt(prefsKey + "." + field.getName() + "[" + i + "]", 0));

                    } else if(componentType instanceof Class && (componentType).isEnum()) {

                        String enumName = sharedPreferences.getString(prefsKey + "." + field.getName() + "[" + i + "]", ((Class<Enum>) componentType).getEnumConstants()[0].name());
                        // Enum.valueOf throws IllegalArgumentException for a stored name that
                        // matches no constant, and the exception leaves getFields.
                        Array.set(field.get(target), i, Enum.valueOf(componentType, enumName));

                    } else if(componentType.equals(long.class) || componentType.equals(Long.class)) {
                        Array.set(field.get(target), i, sharedPreferences.getLong(prefsKey + "." + field.getName() + "[" + i + "]", (long) 0));
                    } else if(componentType.equals(float.class) || componentType.equals(Float.class)) {
                        Array.set(field.get(target), i, sharedPreferences.getFloat(prefsKey + "." + field.getName() + "[" + i + "]", (float) 0));
                    } else if(componentType.equals(double.class) || componentType.equals(Double.class)) {
                        // Reverses doubleToLongBits; an absent key gives 0L, which decodes to 0.0.
                        Array.set(field.get(target), i, Double.longBitsToDouble(sharedPreferences.getLong(prefsKey + "." + field.getName() + "[" + i + "]", (long) 0)));
                    } else if(componentType.equals(String.class)) {
                        Array.set(field.get(target), i, sharedPreferences.getString(prefsKey + "." + field.getName() + "[" + i + "]", ""));
                    } else {
                        final String prefsPrefix = prefsKey + "." + field.getName() + "[" + i + "]";

                        getFields(Array.get(field.get(target), i), sharedPreferences, prefsPrefix);
                    }
                }
            } else if(fieldType.equals(char.class) || fieldType.equals(Character.class)) {

                field.set(target, (char) sharedPreferences.getInt(prefsKey + "." + field.getName(), 0));

            } else if(fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {

                field.set(target, sharedPreferences.getBoolean(prefsKey + "." + field.getName(), false));

            } else if(fieldType.equals(short.class) || fieldType.equals(Short.class)) {

                field.set(target, (short) sharedPreferences.getInt(prefsKey + "." + field.getName(), 0));

            } else if(fieldType.equals(int.class) || fieldType.equals(Integer.class)) {

                field.set(target, sharedPreferences.getInt(prefsKey + "." + field.getName(), 0));

            } else if(fieldType instanceof Class && (fieldType).isEnum()) {

                String enumName = sharedPreferences.getString(prefsKey + "." + field.getName(), ((Class<Enum>) fieldType).getEnumConstants()[0].name());
                field.set(target, Enum.valueOf(fieldType, enumName));

            } else if(fieldType.equals(long.class) || fieldType.equals(Long.class)) {

                field.set(target, sharedPreferences.getLong(prefsKey + "." + field.getName(), (long) 0));

            } else if(fieldType.equals(float.class) || fieldType.equals(Float.class)) {

                field.set(target, sharedPreferences.getFloat(prefsKey + "." + field.getName(), (float) 0));

            } else if(fieldType.equals(double.class) || fieldType.equals(Double.class)) {

                field.set(target, Double.longBitsToDouble(sharedPreferences.getLong(prefsKey + "." + field.getName(), (long) 0)));

            } else if(fieldType.equals(String.class)) {

                // An absent key, including one removed by saving null, yields "" rather than null.
                field.set(target, sharedPreferences.getString(prefsKey + "." + field.getName(), ""));

            } else {
                final String prefsPrefix = prefsKey + "." + field.getName();

                // The nested object must exist before loading; a null here fails in the recursive
                // call.
                getFields(field.get(target), sharedPreferences, prefsPrefix);
            }
        }
    }

    /**
     * Serializes the object, appends Arrays.hashCode of the serialized bytes as a 4-byte int, and
     * writes both to an app-internal file opened with the given openFileOutput mode. Returns false
     * if any step throws, true otherwise; loadObject reads the result.
     */
    public static boolean saveObject(Context currentContext, Object vectorRotator, String filename, int mode) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(vectorRotator);
            // append a hash of the serialized bytes so loadObject can validate the file
            DataOutputStream dos = new DataOutputStream(bos);
            // toByteArray runs before writeInt, so the hash covers only the serialized object,
            // which is exactly the length-minus-4 body loadObject hashes.
            dos.writeInt(Arrays.hashCode(bos.toByteArray()));
            fos = currentContext.openFileOutput(filename, mode);
            // Writes body and hash together; this second toByteArray call now includes the 4
            // appended bytes.
            fos.write(bos.toByteArray());
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }
}
