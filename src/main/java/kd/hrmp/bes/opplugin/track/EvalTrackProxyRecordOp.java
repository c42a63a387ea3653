/*
 * Operation plugin that lets a proxy evaluation go ahead only for records still in progress. It
 * adds evalstatus to the loaded fields so that its validator can read it, and that validator
 * rejects each selected record whose status is not A.
 */
package kd.hrmp.bes.opplugin.track;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class EvalTrackProxyRecordOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // Without this key the validator below could not read evalstatus from the records.
        evt.getFieldKeys().add("evalstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] proxyRecordData = this.getDataEntities();
                for (ExtendedDataEntity proxyRecordDatum : proxyRecordData) {
                    // 进行中可以代评价
                    if (!HRStringUtils.equals(proxyRecordDatum.getValue("evalstatus").toString(), "A")) {
                        // Each failing record gets its own error, so one message appears per
                        // rejected row.
                        this.addErrorMessage(proxyRecordDatum, ResManager.loadKDString("仅“进行中”的数据允许代评价。", "EvalTrackProxyRecordOp_0", "hrmp-bes-opplugin", new Object[0]));
                    }
                }
            }
        });
    }
}
