// Stand-in for Realm's database (io.realm.Realm): objects kept as JSON in the configured file,
// queried by class, changed in transactions, with change listeners told after each commit.
package io.realm;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Realm {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    // The data being changed while a transaction runs on this instance, else null.
    private JSONObject transactionData;
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private interface Change {
        void apply(JSONObject data);
    }

    private Realm(RealmConfiguration configuration) {
        store = RealmStore.of(configuration.file);
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        Realm.context = application != null ? application : context;
    }

    static synchronized Context context() {
        if (context == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return context;
    }

    // Sets the default configuration.
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null configuration is required");
        }
        defaultConfiguration = configuration;
    }

    // Brings the stored data up to the configured schema version, running the migration if it is older.
    public static void migrateRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration.file);
        store.lock.lock();
        try {
            JSONObject data = store.load();
            long newVersion = configuration.schemaVersion;
            if (RealmStore.hasVersion(data)) {
                long oldVersion = RealmStore.version(data);
                if (oldVersion == newVersion) {
                    return;
                }
                if (oldVersion > newVersion) {
                    throw new IllegalArgumentException("The stored schema version " + oldVersion
                            + " is newer than the configured " + newVersion);
                }
                if (configuration.migration == null) {
                    throw new IllegalStateException("A migration from schema version " + oldVersion + " to "
                            + newVersion + " is needed");
                }
                configuration.migration.migrate(new DynamicRealm(data), oldVersion, newVersion);
            }
            RealmStore.setVersion(data, newVersion);
            store.save(data);
        } finally {
            store.lock.unlock();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Set a default configuration with Realm.setDefaultConfiguration(configuration) first");
        }
        return new Realm(defaultConfiguration);
    }

    public void close() {
        closed = true;
        store.stopListening(this);
        listeners.clear();
    }

    // Starts a query on the stored objects of one class.
    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    // Returns a detached copy: changing it changes nothing stored.
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        return (E) RealmStore.fromRow(object.getClass(), RealmStore.toRow(object));
    }

    // Runs the transaction and commits its writes at once; if it throws, nothing it wrote is kept.
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (transactionData != null) {
            throw new IllegalStateException("A transaction is already running on this instance");
        }
        store.lock.lock();
        try {
            transactionData = store.load();
            transaction.execute(this);
            store.save(transactionData);
        } finally {
            transactionData = null;
            store.lock.unlock();
        }
        store.changed();
    }

    // Stores a copy of the object as a new entry and returns a detached copy of what was stored.
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("A non-null object is required");
        }
        final Class<?> type = object.getClass();
        final JSONObject row = RealmStore.toRow(object);
        write(new Change() {
            @Override
            public void apply(JSONObject data) {
                RealmStore.table(data, type, true).put(row);
            }
        });
        return (E) RealmStore.fromRow(type, row);
    }

    // Adds a listener told (with this instance) after every committed write to the file, until close().
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        if (listener == null) {
            throw new IllegalArgumentException("A non-null listener is required");
        }
        listeners.add(listener);
        store.listen(this);
    }

    void notifyListeners() {
        if (closed) {
            return;
        }
        for (RealmChangeListener<Realm> listener : listeners) {
            listener.onChange(this);
        }
    }

    // The stored rows of one class as this instance sees them (inside a transaction, its changes too).
    JSONArray rows(Class<?> type) {
        checkOpen();
        JSONObject data = transactionData != null ? transactionData : store.load();
        JSONArray rows = RealmStore.table(data, type, false);
        return rows != null ? rows : new JSONArray();
    }

    // Removes every stored row that the query matches.
    void delete(final RealmQuery<?> query) {
        checkOpen();
        write(new Change() {
            @Override
            public void apply(JSONObject data) {
                JSONArray rows = RealmStore.table(data, query.type, false);
                if (rows == null) {
                    return;
                }
                JSONArray kept = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (!query.matches(row)) {
                        kept.put(row);
                    }
                }
                RealmStore.setTable(data, query.type, kept);
            }
        });
    }

    // Inside a transaction the change waits for its commit; outside, it is committed on its own.
    private void write(Change change) {
        if (transactionData != null) {
            change.apply(transactionData);
            return;
        }
        store.lock.lock();
        try {
            JSONObject data = store.load();
            change.apply(data);
            store.save(data);
        } finally {
            store.lock.unlock();
        }
        store.changed();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has been closed");
        }
    }
}
