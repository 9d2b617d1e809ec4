/*
 * Adds the close/open rule validator to an operation and, for om_xmftorder bills only, loads the
 * bill id and each tree entry's source entry id that the validator reads.
 */
package kd.mmc.om.opplugin.order;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

//关联业务【关闭】【打开】
public class OrderCloseBizControllerOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        String entityName = billEntityType.getName();
        if ("om_xmftorder".equals(entityName)) {
            e.getFieldKeys().add("id");
            e.getFieldKeys().add("treeentryentity.srcbillentryid");
        }

    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new OrderCloseBizControllerValidator());
    }

}
