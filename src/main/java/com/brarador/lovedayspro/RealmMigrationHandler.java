package com.brarador.lovedayspro;

import io.realm.c_2;
import io.realm.t;

// Schema migration; no changes are applied between versions
public class RealmMigrationHandler implements t {
    @Override
    public void a(c_2 realm, long oldVersion, long newVersion) {}
}
