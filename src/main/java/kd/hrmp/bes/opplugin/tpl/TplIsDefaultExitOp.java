/*
 * Sets evaluation templates as default after an inline validator checks each row in turn. A row
 * must have status "C", must be created by the org named in the verifyOrg option, and must not
 * already be default. None of its scenes may match a triple taken from the templates that
 * queryTplOriginByIds returns for the selected ids. Each triple combines org name, object category
 * and scene name. Clashing rows get a single error listing every matching triple. Rows that reach
 * beginOperationTransaction get default = "1" and are saved through the shared template domain
 * service.
 */
package kd.hrmp.bes.opplugin.tpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.evaltpl.EvalTplDomainServiceImpl;
import kd.hrmp.bes.common.dto.EvalScenBean;

/**
 * Sets evaluation templates as default, rejecting those whose scene already has a default template.
 */
public class TplIsDefaultExitOp extends HRDataBaseOp {
    /**
     * A single domain service instance is shared by every instance of this op.
     */
    private final static EvalTplDomainServiceImpl TPLDOMAINSERVICE = new EvalTplDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // The validator reads every key added here. The evalscen entries supply the scene names
        // that are matched against existing defaults.
        evt.getFieldKeys().add("default");
        evt.getFieldKeys().add("evalscen");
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
                // This collects the primary key of each selected row, and the cast requires the
                // keys to be Long values.
                List<Long> pkIdList = new ArrayList<>(0);
                ExtendedDataEntity[] selectRows = this.getDataEntities();
                for (ExtendedDataEntity selectRowDataEntity : selectRows) {
                    pkIdList.add((Long) selectRowDataEntity.getBillPkId());
                }
                // Each row this query returns for the selected ids becomes a triple that counts as
                // already holding a default.
                DynamicObject[] notSelectedDefaultTpl = TPLDOMAINSERVICE.queryTplOriginByIds(pkIdList);
                // HashSet lookups depend on EvalScenBean's equals and hashCode over the org name,
                // object category and scene name.
                Set<EvalScenBean> evalScenBeans = new HashSet<>(0);
                for (DynamicObject dynamicObject : notSelectedDefaultTpl) {
                    EvalScenBean evalScenBean = new EvalScenBean(dynamicObject.getString("org.name"),
                            dynamicObject.getString("evalobjcat"),
                            dynamicObject.getString("evalscen.fbasedataid.name"));
                    evalScenBeans.add(evalScenBean);
                }

                String verifyOrg = this.getOption().getVariableValue("verifyOrg");
                for (ExtendedDataEntity selectRow : selectRows) {
                    // The status check comes first, so a row that is not status "C" gets only this
                    // error.
                    if (!HRStringUtils.equals(selectRow.getValue("status").toString(), "C")) {
                        addErrorMessage(selectRow, ResManager.loadKDString("只有已审核的数据允许设为默认。", "TplIsDefaultExitOp_0",
                                "hrmp-bes-opplugin"));
                    } else {
                        DynamicObject createOrg = (DynamicObject) selectRow.getValue("createorg");
                        String useOrgName = createOrg.getString("name");
                        // The verifyOrg option is compared as a string with the creating org's id.
                        boolean isSame = verifyOrg.equals(createOrg.getString("id"));
                        if (!isSame) {
                            addErrorMessage(selectRow, String.format(ResManager.loadKDString("组织“%s”不是基础数据的创建组织，不允许设为默认。", "TplIsDefaultExitOp_3",
                                    "hrmp-bes-opplugin"), useOrgName));
                        } else if (HRStringUtils.equals(selectRow.getValue("default").toString(), "1")) {
                            addErrorMessage(selectRow, ResManager.loadKDString("已经为默认模板。", "TplIsDefaultExitOp_1",
                                    "hrmp-bes-opplugin"));
                        } else {
                            // Each scene entry of the row gives one triple. Every triple found in
                            // the set is appended to the joiner, so one message can cover several
                            // scenes.
                            DynamicObjectCollection evalscen = selectRow.getDataEntity().getDynamicObjectCollection("evalscen");
                            // A full-width comma joins the parts so they fit the Chinese message
                            // text.
                            StringJoiner stringJoiner = new StringJoiner("，");
                            boolean isDefault = false;
                            for (DynamicObject dynamicObject : evalscen) {
                                // One triple is built per scene entry; the scene name comes from
                                // the entry row's fbasedataid.
                                EvalScenBean scenBean = new EvalScenBean(selectRow.getDataEntity().getString("createorg.name"),
                                        selectRow.getValue("evalobjcat").toString(),
                                        dynamicObject.getDynamicObject("fbasedataid").getString("name"));
                                if (evalScenBeans.contains(scenBean)) {
                                    isDefault = true;
                                    // Category code "1" is shown as the person label and any other
                                    // code as the organization label. For example, org X, scene Y
                                    // and category "1" produce one entry naming X, Y and the
                                    // person label.
                                    stringJoiner.add(ResManager.loadKDString("创建组织：%1$s，适用测评场景：%2$s，" +
                                                    "适用被测评对象类别：", "TplIsDefaultExitOp_4",
                                            "hrmp-bes-opplugin", scenBean.getCreateOrgName(),
                                            scenBean.getEvalScenName()) +
                                            (HRStringUtils.equals(scenBean.getEvalObjcat(), "1") ?
                                                    ResManager.loadKDString("个人", "TplIsDefaultExitOp_5",
                                                            "hrmp-bes-opplugin") :
                                                    ResManager.loadKDString("组织", "TplIsDefaultExitOp_6",
                                                            "hrmp-bes-opplugin")));
                                }
                            }
                            // Each row gets at most one error, and it carries all of its joined
                            // clashes.
                            if (isDefault) {
                                addErrorMessage(selectRow, ResManager.loadKDString("%s，以上条件下已存在默认模板，请取消默认后再进行设置。",
                                        "TplIsDefaultExitOp_2", "hrmp-bes-opplugin", stringJoiner));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // Every row is flagged "1" in memory, and then the whole array is saved with a single
        // update call.
        DynamicObject[] needSetAsDefaultDatas = evt.getDataEntities();
        for (DynamicObject needSetAsDefaultData : needSetAsDefaultDatas) {
            needSetAsDefaultData.set("default", "1");
        }
        TPLDOMAINSERVICE.update(needSetAsDefaultDatas);
    }
}
