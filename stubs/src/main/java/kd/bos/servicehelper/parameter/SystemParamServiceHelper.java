// Stand-in of the host platform's parameter service: the "params" of the data file's "appparams"
// row of that app and organisation, else none.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import standin.Store;

public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        for (DynamicObject row : Store.bills("appparams")) {
            if (appParam.getAppId().equals(row.getString("appid")) && appParam.getOrgId() == row.getLong("org")) {
                return new HashMap<>(row.getDynamicObject("params"));
            }
        }
        return new HashMap<>();
    }
}
