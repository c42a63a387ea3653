/*
 * Runs two independent checks on a real-name task, one over its content rows and one over its
 * external evaluators. Each check walks its entry in order, adds one message per failing row, and
 * returns note type 1 so that every message is shown.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 实名制评价人校验
 */
public class EvalTaskEvaluatorRealCheckHelper {

    /**
     * 每行测评内容至少一个指定了评价主体的评价人
     */
    public static CheckValidateMsg evaluatorSaveCheck(DynamicObject task) {
        DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
        List<String> msgList = new ArrayList<>();
        for (int row = 0; row < contents.size(); row++) {
            // A row passes when any of its real-name evaluator sub-rows has an evaluation body; an
            // empty sub-entry makes anyMatch false, so that row fails as well.
            boolean hasEvaluator = contents.get(row).getDynamicObjectCollection("evaluatorrealsubentry").stream()
                    .anyMatch(evaluator -> evaluator.getDynamicObject("evalbody") != null);
            if (!hasEvaluator) {
                msgList.add(ResManager.loadKDString("测评内容第%s行：请设置评价人。", "EvalTaskEvaluatorRealCheckHelper_0", "hrmp-bes-business", row + 1));
            }
        }
        return new CheckValidateMsg(1, msgList);
    }

    /**
     * 外部评价人的姓名、电话必填
     */
    public static CheckValidateMsg outEvaluatorSaveValid(DynamicObject task) {
        DynamicObjectCollection outsiders = task.getDynamicObjectCollection("evaloutsiderentry");
        List<String> msgList = new ArrayList<>();
        for (int row = 0; row < outsiders.size(); row++) {
            DynamicObject outsider = outsiders.get(row);
            // A row fails when either the name or the telephone is empty. A second outsider row
            // with a name but no telephone yields the message for row 2.
            if (HRObjectUtils.isEmpty(outsider.getString("outsidername")) || HRObjectUtils.isEmpty(outsider.getString("telephone"))) {
                msgList.add(ResManager.loadKDString("外部评价人第%s行：请填写姓名和电话。", "EvalTaskEvaluatorRealCheckHelper_1", "hrmp-bes-business", row + 1));
            }
        }
        return new CheckValidateMsg(1, msgList);
    }
}
