/*
 * Blocks deletion of evaluation bodies that evaluation tasks still reference. The validator
 * gathers the ids of all selected records and fetches their referencing tasks in one query. It
 * groups those tasks by the body id read from the task's nested evaluator entry. Each selected
 * record found in that grouping gets a fatal error, and referencedTaskNameList joins the task
 * names into that error message.
 */
package kd.hrmp.bes.opplugin.body;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;

/**
 * @Description : 如评价主体已被测评任务引用，则不允许删除
 */
public class EvalBodyQuoteCannotDeleteOp extends HRCoreBaseBillOp {

    /**
     * One service instance shared by every use of this operation class.
     */
    private static final EvalTaskDomainServiceImpl EVALTASKDOMAINSERVICE = new EvalTaskDomainServiceImpl();
    private static final Log LOG = LogFactory.getLog(EvalBodyQuoteCannotDeleteOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt){
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] selectedData = getDataEntities();
                List<Long> evalBodyIdList = new ArrayList<>(selectedData.length);
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    evalBodyIdList.add(selectedDatum.getDataEntity().getLong("id"));
                }
                LOG.info("EvalIndicatorsDeleteOp.onAddValidators.validate indicatorsIdList is {}",evalBodyIdList);
                // One query covers the whole batch, so the cost does not grow with one round trip
                // per selected record.
                DynamicObject[] taskDyList = EVALTASKDOMAINSERVICE.queryTaskDynamicObjByBodyIds(evalBodyIdList);
                //按评价主体ID对引用它的测评任务分组
                Map<Long, List<DynamicObject>> evalBodyIdAndTaskDys = Arrays.stream(taskDyList).collect(Collectors.groupingBy(obj -> obj.getLong("contententryentity.evaluatorrealsubentry.evalbody")));
                // A body id that is missing from the map has no referencing task, so its record
                // passes without a message.
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    if (Objects.nonNull(evalBodyIdAndTaskDys.get(selectedDatum.getDataEntity().getLong("id")))
                            && evalBodyIdAndTaskDys.get(selectedDatum.getDataEntity().getLong("id")).size() > 0) {
                        // 当前评价主体已被测评任务引用
                        String referencedTaskName = referencedTaskNameList(evalBodyIdAndTaskDys.get(selectedDatum.getDataEntity().getLong("id")));
                        // The loaded text has a %s placeholder that loadKDString fills from the
                        // Object[] argument. For example, referencing tasks named A and B produce
                        // "A、B" in the message.
                        this.addFatalErrorMessage(selectedDatum, ResManager.loadKDString("当前评价主体已被测评任务：%s引用， 不允许删除。", "EvalBoyQuoteCannotDeleteOp_0", "hrmp-bes-opplugin", new Object[]{referencedTaskName}));
                    }
                }
            }
        });
    }

    /**
     * Joins task names with "、" in list order; ["A", "B"] gives "A、B", and an empty list gives "".
     */
    private String referencedTaskNameList(List<DynamicObject> referencedTaskList){
        StringJoiner referencedNameList = new StringJoiner("、");
        for (DynamicObject dynamicObject : referencedTaskList) {
            referencedNameList.add(dynamicObject.getString("name"));
        }
        return referencedNameList.toString();
    }
}
