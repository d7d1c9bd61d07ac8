// Stand-in for Realm's dynamic realm (io.realm.DynamicRealm): the stored data handed to a migration.
package io.realm;

import org.json.JSONObject;

public final class DynamicRealm {
    // The whole stored data being migrated; saved after the migration returns.
    final JSONObject data;

    DynamicRealm(JSONObject data) {
        this.data = data;
    }
}
