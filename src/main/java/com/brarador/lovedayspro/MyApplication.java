/*
 * Prepares process-wide state once at start-up: it preloads an interstitial ad and makes a Realm
 * file named realm.realm, at schema version 1 with its migration handler, the default for every
 * getDefaultInstance call. It runs the migration right away, then passes an AllReceiverNeeded
 * instance to a_2.
 */
package com.brarador.lovedayspro;

import android.app.Application;

import c.c.a.a.b.a_2;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {

    AllReceiverNeeded receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        AdManager ad = AdManager.getInstance(this);
        ad.loadInterstitial();

        //init realm
        Realm.init(this);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name("realm.realm");
        builder.schemaVersion(1L);
        builder.migration(new RealmMigrationHandler());

        RealmConfiguration config = builder.build();
        Realm.setDefaultConfiguration(config);
        // Running the migration here means an older file is upgraded before any screen opens the
        // default Realm.
        Realm.migrateRealm(config);

        receiver = new AllReceiverNeeded();
        a_2.a(receiver).a(this);
    }

    @Override
    public void onTerminate() {
        Realm.getDefaultInstance().close();
        super.onTerminate();
    }
}
