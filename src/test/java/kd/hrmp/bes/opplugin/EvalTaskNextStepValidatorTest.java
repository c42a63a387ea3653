/*
 * Drives the wizard's next-step validator, one guide node per test, through the nextStep helper.
 * Each test lists task rows and expects messages only for the failing ones, and every message
 * carries its severity.
 */
package kd.hrmp.bes.opplugin;

import static kd.hrmp.bes.opplugin.OperationTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The task wizard's next step, one guide node a test: row 1 is complete, row 2 lacks what the
 * node checks.
 */
class EvalTaskNextStepValidatorTest {

    /**
     * The stored data holds an evaluated-person tracking row for task 1 only, which is why the
     * evaluated-object test passes row 1 and fails row 2; guideNode and rows are inserted with
     * formatted.
     */
    private static List<String> nextStep(String guideNode, String rows) throws Exception {
        return run("""
                {'data': {'bes_trackevalobjper': [{'id': 50, 'evaltask': {'id': 1}, 'pername': 'Li'}]},
                 'entity': 'bes_evaltask', 'operation': 'nextstep', 'option': {'guidenode': '%s'}, 'rows': [%s],
                 'plugins': ['kd.hrmp.bes.opplugin.validator.task.EvalTaskNextStepValidator']}""".formatted(guideNode, rows));
    }

    @Test
    void baseInfoNeedsBothDatesInOrder() throws Exception {
        // Equal dates let row 1 pass, and row 3, which has no plan end date, gets the fill-in
        // message instead of the order message.
        assertEquals(List.of("row 2 error: 计划结束日期不允许早于开始日期。", "row 3 error: 请填写开始日期和计划结束日期。"),
                nextStep("tab_baseinfo", """
                        {'id': 1, 'startdate': '2026-12-01', 'planenddate': '2026-12-01'},
                        {'id': 2, 'startdate': '2026-12-01', 'planenddate': '2026-11-30'},
                        {'id': 3, 'startdate': '2026-12-01'}"""));
    }

    @Test
    void contentNeedsARowAndATemplateInEachRow() throws Exception {
        // Row 2 gets one fatal per content row without a template, numbered from 1, and row 3,
        // which has no content entry, gets only the at-least-one message.
        assertEquals(List.of("row 2 fatal: 测评内容第2行：请选择测评模板。", "row 2 fatal: 测评内容第3行：请选择测评模板。",
                        "row 3 fatal: 请至少添加一行测评内容。"),
                nextStep("tab_certassessment", """
                        {'id': 1, 'contententryentity': [{'id': 10, 'evaltpl': {'id': 7}}]},
                        {'id': 2, 'contententryentity': [{'id': 11, 'evaltpl': {'id': 7}}, {'id': 12}, {'id': 13}]},
                        {'id': 3}"""));
    }

    @Test
    void evaluatedObjectsNeedAPersonOrAnOrganization() throws Exception {
        // Row 2 has no person or organization tracking row, so it is the only row reported, as an
        // error.
        assertEquals(List.of("row 2 error: 请设置被测评对象。"), nextStep("tab_setassessper", "{'id': 1}, {'id': 2}"));
    }

    @Test
    void realNameEvaluatorsNeedABodyInEachContentRowBeforeOutsidersAreChecked() throws Exception {
        // Row 2 is reported only for its evaluator sub-row without a body; its outsider row
        // lacking both name and phone is not reported, while row 3, whose evaluators pass, is
        // reported for its second outsider, which has no phone.
        assertEquals(List.of("row 2 fatal: 测评内容第1行：请设置评价人。", "row 3 fatal: 外部评价人第2行：请填写姓名和电话。"),
                nextStep("tab_setevalper", """
                        {'id': 1, 'realorcryptonym': '1', 'contententryentity': [{'id': 10, 'evaluatorrealsubentry': [{'id': 100, 'evalbody': {'id': 5}}]}],
                         'evaloutsiderentry': [{'id': 200, 'outsidername': 'Zhao', 'telephone': '138'}]},
                        {'id': 2, 'realorcryptonym': '1', 'contententryentity': [{'id': 11, 'evaluatorrealsubentry': [{'id': 101}]}],
                         'evaloutsiderentry': [{'id': 201}]},
                        {'id': 3, 'realorcryptonym': '1', 'contententryentity': [{'id': 12, 'evaluatorrealsubentry': [{'id': 102, 'evalbody': {'id': 5}}]}],
                         'evaloutsiderentry': [{'id': 202, 'outsidername': 'Qian', 'telephone': '137'}, {'id': 203, 'outsidername': 'Sun'}]}"""));
    }

    @Test
    void anonymousEvaluationNeedsAtLeastOneReviewer() throws Exception {
        // realorcryptonym 2 selects the anonymous check, so anonymousnum 0 fails and 3 passes.
        assertEquals(List.of("row 2 error: 匿名评价人数量不能小于1。"), nextStep("tab_setevalper", """
                {'id': 1, 'realorcryptonym': '2', 'anonymousnum': 3}, {'id': 2, 'realorcryptonym': '2', 'anonymousnum': 0}"""));
    }
}
