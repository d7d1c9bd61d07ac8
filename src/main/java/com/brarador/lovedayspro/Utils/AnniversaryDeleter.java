package com.brarador.lovedayspro.Utils;

import io.realm.RealmQuery;
import io.realm.o;

import com.brarador.lovedayspro.model.UserAnniversary;

public class AnniversaryDeleter {
    o realm;

    public AnniversaryDeleter(o realm) {
        this.realm = realm;
    }

    /**
     * Deletes every stored UserAnniversary whose id equals the date formatted with the default
     * instance, inside one transaction.
     */
    public void delete(final UserAnniversary anniversary) {
        realm.a(new o.a_2() {
            @Override
            public void a(o realm) {
                RealmQuery<UserAnniversary> results = realm.b(UserAnniversary.class);
                results.a("id", anniversary.date.a(ResourceUtils.getDefaultInstance()));
                results.a().b();
            }
        });
    }

    /**
     * Writes the object in a transaction with no extra flags.
     */
    public void save (final UserAnniversary anniversary) {
        realm.a(new o.a_2() {
            @Override
            public void a(o realm) {
                realm.a(anniversary, new io.realm.g_2[0]);
            }
        });
    }
}
