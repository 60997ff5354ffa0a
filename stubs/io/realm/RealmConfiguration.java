// Stand-in for Realm's RealmConfiguration: the default file and the schema mediator.
package io.realm;

public class RealmConfiguration {
    public final String path = "default.realm";
    public final DefaultRealmModuleMediator schemaMediator = new DefaultRealmModuleMediator();
}
