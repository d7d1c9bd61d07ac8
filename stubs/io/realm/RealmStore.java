// Part of the Realm stand-in (no Realm counterpart): one stored file as JSON, its write lock, the
// open instances listening to it, and the conversion between objects and stored rows.
package io.realm;

import io.realm.annotations.Ignore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// File layout: {"version": <schema version>, "objects": {"<class name>": [{"<field>": value, ...}, ...]}}
final class RealmStore {
    private static final String VERSION = "version";
    private static final String OBJECTS = "objects";
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /**
     * Only these wrapper types and their primitives can be stored here, so toRow throws for a
     * field of any other type, such as a Date, a byte[], a RealmList or a link to another model
     * object, all of which Realm itself stores.
     */
    private static final List<Class<?>> STORABLE = Arrays.<Class<?>>asList(String.class, Boolean.class,
            Integer.class, Long.class, Double.class, Float.class, Short.class, Byte.class);

    final File file;
    // Held for a whole read-change-write, so writers to one file take turns.
    final ReentrantLock lock = new ReentrantLock();
    private final List<Realm> listening = new CopyOnWriteArrayList<>();

    private RealmStore(File file) {
        this.file = file;
    }

    static synchronized RealmStore of(File file) {
        String key = file.getAbsolutePath();
        RealmStore store = STORES.get(key);
        if (store == null) {
            store = new RealmStore(file);
            STORES.put(key, store);
        }
        return store;
    }

    // Reads the file each time, so every instance (and every process) sees the last commit.
    JSONObject load() {
        if (!file.exists()) {
            return new JSONObject();
        }
        // The file is read as UTF-8 JSON text, unlike Realm, whose files use its own binary
        // format, so a file written by Realm cannot be read here and one written here cannot be
        // opened by Realm.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    // Writes a temporary file and renames it over the old one, so a reader never sees half a file.
    void save(JSONObject data) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + temp, e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IllegalStateException("Cannot replace " + file);
        }
    }

    static boolean hasVersion(JSONObject data) {
        return data.has(VERSION);
    }

    static long version(JSONObject data) {
        return data.optLong(VERSION, 0);
    }

    static void setVersion(JSONObject data, long version) {
        try {
            data.put(VERSION, version);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stored rows of one class; null when there are none and create is false.
    static JSONArray table(JSONObject data, Class<?> type, boolean create) {
        try {
            JSONObject objects = data.optJSONObject(OBJECTS);
            if (objects == null) {
                if (!create) {
                    return null;
                }
                objects = new JSONObject();
                data.put(OBJECTS, objects);
            }
            JSONArray rows = objects.optJSONArray(type.getName());
            if (rows == null && create) {
                rows = new JSONArray();
                objects.put(type.getName(), rows);
            }
            return rows;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setTable(JSONObject data, Class<?> type, JSONArray rows) {
        try {
            table(data, type, true);
            data.getJSONObject(OBJECTS).put(type.getName(), rows);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void listen(Realm realm) {
        if (!listening.contains(realm)) {
            listening.add(realm);
        }
    }

    void stopListening(Realm realm) {
        listening.remove(realm);
    }

    // Called after each committed write, on the writing thread.
    void changed() {
        // Listeners run synchronously here, right after the commit and on the committing thread,
        // whereas Realm delivers change notifications later, through the Looper of the thread that
        // owns each listening instance.
        for (Realm realm : listening) {
            realm.notifyListeners();
        }
    }

    // The fields that are stored: not static, not transient, not @Ignore, up to RealmObject.
    static List<Field> storedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field storedField(Class<?> type, String name) {
        for (Field field : storedFields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' is not a stored field of " + type.getName());
    }

    static JSONObject toRow(Object object) {
        JSONObject row = new JSONObject();
        for (Field field : storedFields(object.getClass())) {
            if (!STORABLE.contains(wrap(field.getType()))) {
                throw new IllegalArgumentException("Field '" + field.getName() + "' of " + object.getClass().getName()
                        + " has a type that cannot be stored: " + field.getType().getName());
            }
            try {
                Object value = field.get(object);
                row.put(field.getName(), value == null ? JSONObject.NULL : value);
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalArgumentException("Cannot store field '" + field.getName() + "'", e);
            }
        }
        return row;
    }

    // Builds the object with its no-argument constructor, then sets the stored fields.
    static <T> T fromRow(Class<T> type, JSONObject row) {
        // Each object built here is a plain detached copy, so changing a found object is never
        // written back, unlike Realm, which hands out managed objects that follow the stored data.
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        for (Field field : storedFields(type)) {
            String name = field.getName();
            if (!row.has(name)) {
                continue;
            }
            try {
                if (row.isNull(name)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(object, null);
                    }
                    continue;
                }
                Class<?> fieldType = wrap(field.getType());
                Object value;
                if (fieldType == String.class) {
                    value = row.getString(name);
                } else if (fieldType == Boolean.class) {
                    value = row.getBoolean(name);
                } else if (fieldType == Integer.class) {
                    value = row.getInt(name);
                } else if (fieldType == Long.class) {
                    value = row.getLong(name);
                } else if (fieldType == Double.class) {
                    value = row.getDouble(name);
                } else if (fieldType == Float.class) {
                    value = (float) row.getDouble(name);
                } else if (fieldType == Short.class) {
                    value = (short) row.getInt(name);
                } else if (fieldType == Byte.class) {
                    value = (byte) row.getInt(name);
                } else {
                    continue;
                }
                field.set(object, value);
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException("Cannot read field '" + name + "' of " + type.getName(), e);
            }
        }
        return object;
    }

    private static Class<?> wrap(Class<?> type) {
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return type;
    }
}
