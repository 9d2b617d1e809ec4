// Stand-in of the host platform's metadata service: an entity's display name comes from the
// data file's "displaynames", else it is the entity number.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Store;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        String displayName = Store.root().getString("displaynames." + entityName);
        return new MainEntityType(entityName, displayName == null ? entityName : displayName);
    }
}
