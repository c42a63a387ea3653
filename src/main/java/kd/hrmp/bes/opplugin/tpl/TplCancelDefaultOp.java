/*
 * Loads the fields the validator needs, then has an inline validator reject each row whose
 * creating org differs from the verifyOrg option or that is already non-default.
 * beginOperationTransaction then writes default = "0" on the rows it receives and saves them
 * through the shared template domain service. Both checks read values that onPreparePropertys adds
 * to the loaded field keys.
 */
package kd.hrmp.bes.opplugin.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.evaltpl.EvalTplDomainServiceImpl;

/**
 * Clears the default flag of evaluation templates.
 */
public class TplCancelDefaultOp extends HRDataBaseOp {
    /**
     * A single domain service instance is shared by every instance of this op.
     */
    private final static EvalTplDomainServiceImpl TPLDOMAINSERVICE = new EvalTplDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // The validator reads default and createorg from each row, so both keys must be among the
        // loaded fields.
        evt.getFieldKeys().add("default");
        evt.getFieldKeys().add("createorg");
        evt.getFieldKeys().add("evalobjcat");
        evt.getFieldKeys().add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                ExtendedDataEntity[] selectRows = this.getDataEntities();
                // The org check compares this option value as a string with the creating org's id,
                // so both the option and createorg must be present.
                String verifyOrg = this.getOption().getVariableValue("verifyOrg");
                for (ExtendedDataEntity selectRow : selectRows) {
                    DynamicObject createOrg = (DynamicObject) selectRow.getValue("createorg");
                    String useOrgName = createOrg.getString("name");
                    // The org check runs first, so a row from another org reports only the org
                    // error, even if it is already non-default.
                    boolean isSame = verifyOrg.equals(createOrg.getString("id"));
                    if (!isSame) {
                        addErrorMessage(selectRow, String.format(ResManager.loadKDString("组织“%s”不是基础数据的创建组织，不允许取消默认。", "TplCancelDefaultOp_3",
                                "hrmp-bes-opplugin"), useOrgName));
                    } else if (HRStringUtils.equals(selectRow.getValue("default").toString(), "0")) {
                        addErrorMessage(selectRow, ResManager.loadKDString("已经为非默认模板。", "TplCancelDefaultOp_1",
                                "hrmp-bes-opplugin"));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // Every row is flagged "0" in memory first, and then the whole array is saved with a
        // single update call.
        DynamicObject[] needCancelDefaultDatas = evt.getDataEntities();
        for (DynamicObject needCancelDefaultData : needCancelDefaultDatas) {
            needCancelDefaultData.set("default", "0");
        }
        TPLDOMAINSERVICE.update(needCancelDefaultDatas);
    }
}
