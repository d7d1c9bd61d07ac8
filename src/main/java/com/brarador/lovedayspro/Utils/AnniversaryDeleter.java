package com.brarador.lovedayspro.Utils;

import io.realm.RealmQuery;
import io.realm.Realm;

import com.brarador.lovedayspro.model.UserAnniversary;

public class AnniversaryDeleter {
    Realm realm;

    public AnniversaryDeleter(Realm realm) {
        this.realm = realm;
    }

    /**
     * Deletes every stored UserAnniversary whose dateText equals the date formatted with the default
     * instance, inside one transaction.
     */
    public void delete(final UserAnniversary anniversary) {
        realm.a(new Realm.Transaction() {
            @Override
            public void a(Realm realm) {
                RealmQuery<UserAnniversary> results = realm.b(UserAnniversary.class);
                results.a("dateText", anniversary.date.toString(ResourceUtils.getDefaultInstance()));
                results.a().b();
            }
        });
    }

    /**
     * Writes the object in a transaction with no extra flags.
     */
    public void save (final UserAnniversary anniversary) {
        realm.a(new Realm.Transaction() {
            @Override
            public void a(Realm realm) {
                realm.a(anniversary, new io.realm.g_2[0]);
            }
        });
    }
}
