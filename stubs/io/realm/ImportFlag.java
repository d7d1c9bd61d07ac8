// Stand-in for Realm's import flags (io.realm.ImportFlag): the app passes none, so there are no flags.
package io.realm;

public enum ImportFlag {
}
