// Stand-in of the host platform's push result: the report of each source bill and the target bills.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final List<DynamicObject> targets = new ArrayList<>();

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    public List<DynamicObject> getTargets() {
        return targets;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refDataProvider, MainEntityType mainType) {
        refDataProvider.fillReferenceData(targets.toArray(), mainType);
        return targets;
    }
}
