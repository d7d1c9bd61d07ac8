// Stand-in for Realm's model interface (io.realm.RealmModel): marks a class whose objects can be stored.
package io.realm;

public interface RealmModel {
}
