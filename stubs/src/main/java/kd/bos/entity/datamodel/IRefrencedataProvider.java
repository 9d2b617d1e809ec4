// Stand-in of the host platform's reference data provider.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntities, MainEntityType type);
}
