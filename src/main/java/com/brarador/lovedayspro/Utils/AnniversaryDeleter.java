/*
 * Removes and stores UserAnniversary records through the Realm passed to the constructor, running
 * each change in its own Realm transaction, so a thrown exception cancels that change and nothing
 * is committed.
 */
package com.brarador.lovedayspro.Utils;

import io.realm.RealmQuery;
import io.realm.Realm;

import com.brarador.lovedayspro.model.UserAnniversary;

public class AnniversaryDeleter {
    /**
     * Supplied and owned by the caller; this class never closes it.
     */
    Realm realm;

    public AnniversaryDeleter(Realm realm) {
        this.realm = realm;
    }

    /**
     * Deletes every stored UserAnniversary whose dateText equals the date formatted with the default
     * instance, inside one transaction.
     */
    public void delete(final UserAnniversary anniversary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<UserAnniversary> results = realm.where(UserAnniversary.class);
                // Matching is on stored text, so this formatted string must have the same form as
                // the dateText that was saved; if the forms differ, nothing is deleted.
                results.equalTo("dateText", anniversary.date.toString(ResourceUtils.getDefaultInstance()));
                results.findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * copyToRealm inserts a managed copy; the transaction commits before this returns.
     */
    public void save (final UserAnniversary anniversary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(anniversary);
            }
        });
    }
}
