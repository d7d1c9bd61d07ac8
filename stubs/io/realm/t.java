// Stand-in for Realm's migration interface (io.realm.RealmMigration): upgrades stored data between schema versions.
package io.realm;

public interface t {
    void a(c_2 realm, long oldVersion, long newVersion);
}
