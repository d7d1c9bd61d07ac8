// Stand-in for Realm's change listener (io.realm.RealmChangeListener): told after each committed write.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
