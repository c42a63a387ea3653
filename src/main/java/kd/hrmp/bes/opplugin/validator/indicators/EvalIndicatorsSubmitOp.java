/*
 * Adds quotegroupid to the fields loaded for the submit operation, so the referenced option group
 * travels with each indicator during submit processing.
 */
package kd.hrmp.bes.opplugin.validator.indicators;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.bes.common.constants.indicators.IndicatorsConstants;

/**
 *    评价指标提交操作
 */
public class EvalIndicatorsSubmitOp extends HRCoreBaseBillOp implements IndicatorsConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        evt.getFieldKeys().add("quotegroupid");
    }

}
