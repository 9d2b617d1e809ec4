// Stand-in of the host platform's entity metadata: the entity's number and display name.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {

    private final String name;
    private final LocaleString displayName;

    public MainEntityType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
