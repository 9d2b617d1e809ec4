// Stand-in of the host platform's business data service, over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import standin.Store;

public class BusinessDataServiceHelper {

    /**
     * Ignores entityName, unlike the host platform, which gives an object of that entity's type.
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject();
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.find(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return Store.find(entityName, pk);
    }

    /** The store holds references inline, with all their fields, so there is nothing left to load. */
    public static void loadRefence(Object[] dataEntities, MainEntityType type) {
    }
}
