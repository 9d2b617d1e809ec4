/*
 * Registers the validators that the save operation of outsourced orders runs on each bill before
 * it is saved.
 */
package kd.mmc.om.opplugin.order;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.mmc.om.opplugin.order.validator.OmModleChangeValidator;
import kd.mmc.om.opplugin.order.validator.OmOrderBOMTypeValidator;
import kd.mmc.om.opplugin.order.validator.OrderInitValidator;

public class OmOrderSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The base class goes first, so any validators it adds are kept alongside these three.
        super.onAddValidators(e);
        // The save operation checks each order for the order mode, the BOM types of its entries
        // and the cost initialisation of its organisation.
        e.addValidator(new OmModleChangeValidator());
        e.addValidator(new OmOrderBOMTypeValidator());
        e.addValidator(new OrderInitValidator());
    }
}
