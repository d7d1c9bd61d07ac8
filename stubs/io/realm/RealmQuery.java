// Stand-in for Realm's query (io.realm.RealmQuery): stored objects of one class, filtered by equal field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    final Class<E> type;
    // Pairs of {field, value}; an object matches when all of them are equal.
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    // Keeps the objects whose String field equals the value.
    public RealmQuery<E> equalTo(String field, String value) {
        Field stored = RealmStore.storedField(type, field);
        if (stored.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + field + "' of " + type.getName() + " is not a String");
        }
        conditions.add(new String[] {field, value});
        return this;
    }

    // Finds all matching objects now.
    public RealmResults<E> findAll() {
        JSONArray rows = realm.rows(type);
        List<E> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (matches(row)) {
                found.add(RealmStore.fromRow(type, row));
            }
        }
        return new RealmResults<>(realm, this, found);
    }

    boolean matches(JSONObject row) {
        if (row == null) {
            return false;
        }
        for (String[] condition : conditions) {
            Object stored = row.isNull(condition[0]) ? null : row.opt(condition[0]);
            if (condition[1] == null ? stored != null : !condition[1].equals(stored)) {
                return false;
            }
        }
        return true;
    }
}
