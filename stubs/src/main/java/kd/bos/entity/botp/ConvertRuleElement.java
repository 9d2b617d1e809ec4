// Stand-in of the host platform's conversion rule: source and target entity, and an optional
// source entry field that a row needs to be converted.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertRuleElement {

    private final DynamicObject rule;

    public ConvertRuleElement(DynamicObject rule) {
        this.rule = rule;
    }

    public String getSourceEntityNumber() {
        return rule.getString("source");
    }

    public String getTargetEntityNumber() {
        return rule.getString("target");
    }

    public String getRequiredField() {
        return rule.getString("requiredfield");
    }
}
