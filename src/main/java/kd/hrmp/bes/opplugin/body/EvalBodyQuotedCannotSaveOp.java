/*
 * On save, rejects a change to the name of an evaluation body that evaluation tasks already
 * reference. For each record it first looks up the referencing tasks by primary key. Only when
 * some exist does it load the stored body and compare the stored name with the new one. If the
 * names differ, it adds an error listing the task names. Changes to other fields are not checked
 * here.
 */
package kd.hrmp.bes.opplugin.body;

import java.util.Objects;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.application.body.EvalBodyDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;

/**
 * 如评价主体已经被测评任务引用，则不允许修改名称
 */
public class EvalBodyQuotedCannotSaveOp extends HRDataBaseOp {

    private static final EvalBodyDomainServiceImpl EVALBODYDOMAINSERVICE = new EvalBodyDomainServiceImpl();
    private static final EvalTaskDomainServiceImpl EVALTASKDOMAINSERVICE = new EvalTaskDomainServiceImpl();

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntity = this.getDataEntities();
                for (ExtendedDataEntity oneData : dataEntity) {
                    String newName = oneData.getValue("name").toString();
                    // The primary key is converted through its string form, so it is parsed into a
                    // Long whatever numeric type holds it.
                    Long pkId = Long.valueOf(oneData.getBillPkId().toString());
                    DynamicObject[] referencedTaskDys = EVALTASKDOMAINSERVICE.queryTaskDynamicObjByBodyId(pkId);
                    // Unreferenced bodies skip the stored-record lookup entirely and can be
                    // renamed freely.
                    if (referencedTaskDys.length > 0){//如果被引用则进入判断修改后的与之前的名称
                        DynamicObject evalBodyDy = EVALBODYDOMAINSERVICE.queryEvalBodyById(pkId);
                        // If no stored body is found, nothing is compared and no error is added. A
                        // rename is detected only by comparing the new name with the persisted
                        // one.
                        if (Objects.nonNull(evalBodyDy) && !HRStringUtils.equals(newName, evalBodyDy.getString("name"))){
                            DynamicObject[] evalTaskDys = EVALTASKDOMAINSERVICE.queryTaskDynamicObjByBodyId(pkId);
                            String referencedNameList = referencedTaskNameList(evalTaskDys);
                            // The message is loaded with an empty argument array, and
                            // String.format then fills its %s with the joined names, such as
                            // "A、B".
                            this.addErrorMessage(oneData, String.format(ResManager.loadKDString("当前评价主体已被测评任务：%s引用， 不允许修改名称。","EvalBodyQuotedCannotSaveOp_1","hrmp-bes-opplugin",new Object[0]),referencedNameList));
                        }
                    }
                }

            }
        });
    }

    /**
     * Same joining rule as for deletion: names are separated by "、", and an empty array gives "".
     */
    private String referencedTaskNameList(DynamicObject[] referencedTaskList){
        StringJoiner referencedNameList = new StringJoiner("、");
        for (DynamicObject dynamicObject : referencedTaskList) {
            referencedNameList.add(dynamicObject.getString("name"));
        }
        return referencedNameList.toString();
    }
}
