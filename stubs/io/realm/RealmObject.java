// Stand-in for Realm's base model class (io.realm.RealmObject): stored classes extend it.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
