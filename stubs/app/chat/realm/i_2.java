// Stand-in for Realm's ImportFlag under the short name the app calls.
package app.chat.realm;

public enum i_2 {
    CHECK_SAME_VALUES_BEFORE_SET
}
