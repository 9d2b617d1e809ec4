/*
 * Registers the order-close validator on this operation, after letting the base plugin add its own
 * validators first.
 */
package kd.mmc.om.opplugin.order;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.mmc.om.opplugin.order.validator.OmOrderCloseValidator;

public class OmOrderCloseOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new OmOrderCloseValidator());


    }
}
