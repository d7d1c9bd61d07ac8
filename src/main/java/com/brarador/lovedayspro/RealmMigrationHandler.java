package com.brarador.lovedayspro;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

// Schema migration; no changes are applied between versions
public class RealmMigrationHandler implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {}
}
