// Stand-in for Realm's query results (io.realm.RealmResults): the objects a query found.
package io.realm;

import java.util.List;

public class RealmResults<E extends RealmModel> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<E> objects;

    RealmResults(Realm realm, RealmQuery<E> query, List<E> objects) {
        this.realm = realm;
        this.query = query;
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    public E get(int index) {
        return objects.get(index);
    }

    // Deletes every stored object the query matches; the results are empty afterwards.
    public void deleteAllFromRealm() {
        realm.delete(query);
        objects.clear();
    }
}
