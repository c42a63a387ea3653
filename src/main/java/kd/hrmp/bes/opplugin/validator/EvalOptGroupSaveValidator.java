/*
 * Blocks nothing itself, but warns when an evaluation option group that is already saved is
 * referenced by one or more evaluation templates. For each entity it queries the template helper
 * for templates whose option entry row points at the group's id. It then adds one message naming
 * every such template. The static block builds three service helpers once per class; only the
 * template helper is used by validate.
 */
package kd.hrmp.bes.opplugin.validator;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.bes.business.domain.evaltpl.EvalTplDomainServiceImpl;

public class EvalOptGroupSaveValidator extends HRDataBaseValidator {


    private static final HRBaseServiceHelper BES_EVALINDICATOR;

    private static final  EvalTplDomainServiceImpl TPLDOMAINSERVICE;

    static {
        // These assignments run before the later declaration of BES_EVALTEMP_HELPER, which Java
        // allows because the field is only assigned here, not read.
        BES_EVALINDICATOR = new HRBaseServiceHelper("bes_evalindicator");
        TPLDOMAINSERVICE = new EvalTplDomainServiceImpl();
        BES_EVALTEMP_HELPER = new HRBaseServiceHelper("bes_evaltemp");
    }

    //测评模板
    private static final HRBaseServiceHelper BES_EVALTEMP_HELPER;


    @Override
    public void validate() {
        super.validate();
        //获取操作实体
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();

        // Each group is looked up by its own id; a new group has no id yet and no template can
        // reference it.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            long optionGroupID = extendedDataEntity.getDataEntity().getLong("id");
            if(optionGroupID != 0){
                QFilter quotegroupid = new QFilter("optentryentity.groupoptentryentityid", "=", optionGroupID);
                // Only the name column is loaded, which is all the message needs.
                DynamicObject[] evalTemp = BES_EVALTEMP_HELPER.query("name", quotegroupid.toArray());
                if (evalTemp.length != 0) {
                    // For templates named A and B the joiner yields “A”、“B”.
                    StringJoiner tplNameList = new StringJoiner("、");
                    for (DynamicObject object : evalTemp) {
                        tplNameList.add("“".concat(object.getString("name")).concat("”"));
                    }
                    // This is addMessage, not addErrorMessage, and the StringJoiner fills %s
                    // through its toString.
                    addMessage(extendedDataEntity, ResManager.loadKDString(
                            "当前评价选项组已被测评模板%s引用，不允许修改选项。", "EvalOptGroupSaveValidator_0", "hrmp-bes-opplugin",
                            new Object[]{tplNameList}));
                }
            }
        }

    }

    /**
     * Builds "name(number)" pairs joined by "、", for example Speed(S01)、Skill(S02), and returns an
     * empty string for an empty list.
     */
    private String EvalUsedList(List<DynamicObject> indicatorsList){
        StringJoiner nameAndNumList = new StringJoiner("、");
        for(DynamicObject indicator : indicatorsList){
            nameAndNumList.add(indicator.getString("name").concat("(").concat(indicator.getString("number")).concat(")"));
        }
        return nameAndNumList.toString();
    }
}
