/*
 * Validates the "next step" action of the evaluation-task guide by running the check helper that
 * matches the guide node named in the operation option "guidenode". It runs one helper per entity
 * and turns the returned CheckValidateMsg into errors. A node with no matching case, or an empty
 * option, yields no check result, and the entity passes.
 */
package kd.hrmp.bes.opplugin.validator.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.bes.business.domain.checkservice.EvalTaskAnonymousReviewerCheckHelper;
import kd.hrmp.bes.business.domain.checkservice.EvalTaskContCheckHelper;
import kd.hrmp.bes.business.domain.checkservice.EvalTaskEvaluatorRealCheckHelper;
import kd.hrmp.bes.business.domain.evalsubtask.EvalTaskBasicInfoHelper;
import kd.hrmp.bes.business.domain.evalsubtask.EvalTaskSetObHelper;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 测评任务，下一项校验器
 */
public class EvalTaskNextStepValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(EvalTaskNextStepValidator.class);
    @Override
    public void validate() {
        // The base class checks run first, and the node-specific checks add their messages on top.
        super.validate();
        // 焦点所在引导节点
        String focusGuideNode = this.getFocusGuideNode();
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 校验结果
            CheckValidateMsg checkValidateMsg = null;
            // 根据下一项实现不同的校验
            switch (focusGuideNode) {
                // 基本信息引导节点
                case "tab_baseinfo":
                    // 判断开始时间，结束时间
                    checkValidateMsg = EvalTaskBasicInfoHelper.judgingDate(dataEntity);
                    break;
                case "tab_certassessment":
                    // 设置测评指标
                    checkValidateMsg = EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(dataEntity);
                    break;
                case "tab_setassessper":
                    // 设置被测评人校验
                    checkValidateMsg = EvalTaskSetObHelper.setObInfoIsEmpty(dataEntity);
                    break;
                case "tab_setevalper":
                    // Only the values "1" (real-name) and "2" (anonymous) select a check; any
                    // other value leaves checkValidateMsg null, so handleResult does nothing.
                    String anonymousFlag = dataEntity.getString("realorcryptonym");
                    // 根据匿名开启标识，判断是哪种匿名模式
                    if (HRStringUtils.equals(anonymousFlag,"1")){
                        // 真名制
                        checkValidateMsg = EvalTaskEvaluatorRealCheckHelper.evaluatorSaveCheck(dataEntity);
                        // 外部评价人
                        if (checkValidateMsg.getPass()){
                            // The external-evaluator check runs only after the real-name evaluator
                            // check passes, so at most one failing result reaches handleResult.
                            checkValidateMsg = EvalTaskEvaluatorRealCheckHelper.outEvaluatorSaveValid(dataEntity);
                        }
                    }
                    if (HRStringUtils.equals(anonymousFlag,"2")){
                        // 匿名制评价人设置校验
                        checkValidateMsg = EvalTaskAnonymousReviewerCheckHelper.setAnonymousReviewerSaveCheck(dataEntity);
                    }
                    break;
            }
            this.handleResult(extendedDataEntity, checkValidateMsg);
        }
    }


    /**
     * 处理校验结果
     */
    private void handleResult(ExtendedDataEntity extendedDataEntity, CheckValidateMsg checkValidateMsg) {
        // A null result means no case ran for this node, and the entity is left without messages.
        if (checkValidateMsg == null) {
            return;
        }
        if (!checkValidateMsg.getPass()) {
            int noteType = checkValidateMsg.getNoteType();
            // Note type 0 reports only the first message as an ordinary error, type 1 reports
            // every message as a fatal error, and any other type adds nothing even though the
            // check failed.
            if (noteType == 0) {
                this.addErrorMessage(extendedDataEntity, checkValidateMsg.getMsgList().get(0));
            }
            if (noteType == 1) {
                for (String errorMsg : checkValidateMsg.getMsgList()) {
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }
    }

    /**
     * 获取焦点所在引导节点
     *
     * @return 引导节点标识，未设置时为空串
     */
    private String getFocusGuideNode() {
        return this.getOption().getVariableValue("guidenode", "");
    }
}
