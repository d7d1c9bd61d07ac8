// Stand-in for Realm's migration interface (io.realm.RealmMigration): upgrades stored data between schema versions.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
