// Stand-in of the host platform's conversion rule service: rules come from the data file's "convertrules".
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.ConvertRuleElement;
import standin.Store;

public class ConvertMetaServiceHelper {

    public static ConvertRuleElement loadRule(String ruleId) {
        return new ConvertRuleElement(Store.find("convertrules", ruleId));
    }
}
