package kd.hrmp.bes.opplugin;

import static kd.hrmp.bes.opplugin.OperationTestSupport.run;
import static kd.hrmp.bes.opplugin.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Templates, indicators and option groups.
 */
class TemplateOpTest {

    /**
     * Six templates, all created by HQ (org 10) except Branch (org 20), plus indicators 70 and 72.
     * Only Annual and Twin reference indicator 70 and option group 80. Twin also references
     * indicator 71, which has no stored row. The verifyOrg option is 10. The trailing %s takes the
     * operation keys. Because run turns every ' into ", no name in the data may contain an
     * apostrophe.
     */
    private static final String TEMPLATES = """
            {'data': {'bes_evaltemp': [
              {'id': 1, 'name': 'Annual', 'status': 'C', 'default': '1', 'createorg': {'id': 10, 'name': 'HQ'}, 'org': {'id': 10, 'name': 'HQ'},
               'evalobjcat': '1', 'evalscen': [{'pkid': 1, 'fbasedataid': {'id': 50, 'name': 'Year end'}}],
               'indicatorentryentity': [{'indicatorbase': {'id': 70}}], 'optentryentity': [{'groupoptentryentityid': {'id': 80}}]},
              {'id': 2, 'name': 'Twin', 'status': 'C', 'default': '0', 'createorg': {'id': 10, 'name': 'HQ'}, 'org': {'id': 10, 'name': 'HQ'},
               'evalobjcat': '1', 'evalscen': [{'pkid': 2, 'fbasedataid': {'id': 51, 'name': 'Probation'}}, {'pkid': 3, 'fbasedataid': {'id': 50, 'name': 'Year end'}}],
               'indicatorentryentity': [{'indicatorbase': {'id': 71}}, {'indicatorbase': {'id': 70}}], 'optentryentity': [{'groupoptentryentityid': {'id': 80}}]},
              {'id': 3, 'name': 'Probation', 'status': 'C', 'default': '0', 'createorg': {'id': 10, 'name': 'HQ'}, 'org': {'id': 10, 'name': 'HQ'},
               'evalobjcat': '1', 'evalscen': [{'pkid': 4, 'fbasedataid': {'id': 51, 'name': 'Probation'}}]},
              {'id': 4, 'name': 'Draft', 'status': 'A', 'default': '0', 'createorg': {'id': 10, 'name': 'HQ'}},
              {'id': 5, 'name': 'Branch', 'status': 'C', 'default': '1', 'createorg': {'id': 20, 'name': 'Branch office'}},
              {'id': 6, 'name': 'Teams', 'status': 'C', 'default': '1', 'createorg': {'id': 10, 'name': 'HQ'}, 'org': {'id': 10, 'name': 'HQ'},
               'evalobjcat': '2', 'evalscen': [{'pkid': 5, 'fbasedataid': {'id': 51, 'name': 'Probation'}}]}],
             'bes_evalindicator': [{'id': 70, 'name': 'Teamwork'}, {'id': 72, 'name': 'Unused'}]},
             'option': {'verifyOrg': '10'}, %s}""";

    /**
     * Template 2 has Year end, category '1' and createorg HQ, the same as default template 1, so
     * it is refused. Template 3 has Probation with category '1'; the only Probation default, 6,
     * has category '2', so 3 passes. Template 4 is a draft (status A), 5 is created by org 20, and
     * 6 is already default.
     */
    @Test
    void settingADefaultIsRefusedWhereASceneAlreadyHasOneAndForDraftsOrOtherOrgs() throws Exception {
        List<String> messages = run(TEMPLATES.formatted("""
                'entity': 'bes_evaltemp', 'operation': 'setdefault', 'ids': [2, 3, 4, 5, 6],
                'plugins': ['kd.hrmp.bes.opplugin.tpl.TplIsDefaultExitOp']"""));

        // The expected text for row 2 names the createorg, the clashing scene and category '1',
        // shown as 个人. Row 3 is absent because it passed.
        assertEquals(List.of("row 2 error: 创建组织：HQ，适用测评场景：Year end，适用被测评对象类别：个人，以上条件下已存在默认模板，请取消默认后再进行设置。",
                "row 4 error: 只有已审核的数据允许设为默认。",
                "row 5 error: 组织“Branch office”不是基础数据的创建组织，不允许设为默认。", "row 6 error: 已经为默认模板。"), messages);
        // setdefault is neither save, submit nor delete, so the runner stores nothing itself; any
        // change to default here must come from the plug-in.
        assertEquals("0", stored("bes_evaltemp", 2).getString("default"));
        assertEquals("1", stored("bes_evaltemp", 3).getString("default"));
    }

    /**
     * Template 1 is default and created by HQ, so it passes. Template 2 is not default. Template 5
     * is default but was created by org 20.
     */
    @Test
    void cancellingADefaultIsAllowedOnlyToTheCreatingOrgOnADefaultTemplate() throws Exception {
        List<String> messages = run(TEMPLATES.formatted("""
                'entity': 'bes_evaltemp', 'operation': 'canceldefault', 'ids': [1, 2, 5],
                'plugins': ['kd.hrmp.bes.opplugin.tpl.TplCancelDefaultOp']"""));

        assertEquals(List.of("row 2 error: 已经为非默认模板。",
                "row 5 error: 组织“Branch office”不是基础数据的创建组织，不允许取消默认。"), messages);
        // Template 1 is expected to lose its default, while the refused template 5 keeps '1'.
        assertEquals("0", stored("bes_evaltemp", 1).getString("default"));
        assertEquals("1", stored("bes_evaltemp", 5).getString("default"));
    }

    /**
     * Indicator 70 is referenced by Annual and Twin through indicatorentryentity; 72 is referenced
     * by none.
     */
    @Test
    void deletingAnIndicatorUsedByTemplatesIsRefusedNamingThem() throws Exception {
        List<String> messages = run(TEMPLATES.formatted("""
                'entity': 'bes_evalindicator', 'operation': 'delete', 'ids': [70, 72],
                'plugins': ['kd.hrmp.bes.opplugin.validator.indicators.EvalIndicatorsDeleteOp']"""));

        // The fatal message removes row 70 from the passing rows, so the runner's delete step
        // receives only 72. The template names appear in fixture order, Annual then Twin.
        assertEquals(List.of("row 70 fatal: 当前测评指标已被测评模板：Annual、Twin引用， 不允许删除。"), messages);
        assertNotNull(stored("bes_evalindicator", 70));
        assertNull(stored("bes_evalindicator", 72));
    }

    /**
     * Option group 80 is referenced by Annual and Twin through optentryentity, and 81 by none. The
     * store holds no bes_evaloptgroup rows beforehand.
     */
    @Test
    void savingAnOptionGroupInUseNamesItsTemplatesAndStillSaves() throws Exception {
        List<String> messages = run(TEMPLATES.formatted("""
                'entity': 'bes_evaloptgroup', 'operation': 'save', 'rows': [{'id': 80, 'name': 'Grades'}, {'id': 81, 'name': 'Stars'}],
                'plugins': ['kd.hrmp.bes.opplugin.validator.EvalOptGroupSaveValidator']"""));

        // The message is at info level, which the runner does not treat as stopping, so row 80
        // stays in the passing rows and is saved along with 81.
        assertEquals(List.of("row 80 info: 当前评价选项组已被测评模板“Annual”、“Twin”引用，不允许修改选项。"), messages);
        assertEquals("Grades", stored("bes_evaloptgroup", 80).getString("name"));
        assertNotNull(stored("bes_evaloptgroup", 81));
    }

    /**
     * There is no data key, so the store starts empty and only the runner's save can create rows.
     */
    @Test
    void anOptionGroupNeedsTwoOptions() throws Exception {
        List<String> messages = run("""
                {'entity': 'bes_evaloptgroup', 'operation': 'save', 'plugins': ['kd.hrmp.bes.opplugin.validator.EvalOptGroupValidator'],
                 'rows': [{'id': 1, 'optiongroup': [{'name': 'Good'}]}, {'id': 2, 'optiongroup': [{'name': 'Good'}, {'name': 'Bad'}]}]}""");

        // Row 1 has one option and is refused; row 2 has two and gives no message.
        assertEquals(List.of("row 1 error: 至少需要包含2个选项。"), messages);
        // The error keeps row 1 out of the save.
        assertNull(stored("bes_evaloptgroup", 1));
    }

    @Test
    void aRepeatedOptionNameIsReportedOnceAndEmptyNamesAreNot() throws Exception {
        List<String> messages = run("""
                {'entity': 'bes_evaltemp', 'operation': 'save', 'plugins': ['kd.hrmp.bes.opplugin.tpl.EvalSingleSelectPopValidator'],
                 'rows': [{'id': 1, 'entryentity': [{'optname': 'Good'}, {'optname': 'Good'}, {'optname': 'Good'}, {'optname': ''}, {'optname': ''}]}]}""");

        // Three entries named Good give a single fatal message, and the two empty optname entries
        // give none.
        assertEquals(List.of("row 1 fatal: 选项名称”Good“重复。"), messages);
    }

    /**
     * Row 1 has only indicatorevaltype '20'. Row 2 has no fields at all. Row 3 fills every field
     * except the total score and has type '10'.
     */
    @Test
    void aTemplateNeedsItsRequiredFieldsAndAScoreOnlyForScoredTypes() throws Exception {
        List<String> messages = run("""
                {'entity': 'bes_evaltemp', 'operation': 'save', 'plugins': ['kd.hrmp.bes.opplugin.validator.EvalTempSaveValidator'],
                 'rows': [{'id': 1, 'indicatorevaltype': '20'}, {'id': 2},
                   {'id': 3, 'createorg': {'id': 10}, 'number': 'T3', 'name': 'Plain', 'ctrlstrategy': '5', 'indicatorevaltype': '10', 'scoreaccuracy': '2'}]}""");

        // Messages come row by row in the validator's order. Only row 1, of type '20', is asked
        // for the total score and the score accuracy. Only row 2 is asked for the evaluation type.
        // Row 3 raises nothing.
        assertEquals(List.of("row 1 fatal: 请按要求填写“创建组织”", "row 1 fatal: 请按要求填写“编码”", "row 1 fatal: 请按要求填写“名称”",
                "row 1 fatal: 请按要求填写“控制策略”", "row 1 fatal: 请按要求填写“总分”", "row 1 fatal: 请按要求填写“分值精度”",
                "row 2 fatal: 请按要求填写“创建组织”", "row 2 fatal: 请按要求填写“编码”", "row 2 fatal: 请按要求填写“名称”",
                "row 2 fatal: 请按要求填写“控制策略”", "row 2 fatal: 请按要求填写“指标评价方式”"), messages);
        // Row 3 passed every check, so the runner saved it.
        assertEquals("Plain", stored("bes_evaltemp", 3).getString("name"));
    }

    /**
     * The runner calls the op's onAddValidators before it registers EvalIndicatorsValidator,
     * because the plug-in list gives them in that order. The fixtures pair radiogroupfield '2'
     * with manuallyentity options and '1' with quotegroupid.
     */
    @Test
    void submittingAnIndicatorChecksItsOwnOptionsOrItsOptionGroup() throws Exception {
        List<String> messages = run("""
                {'entity': 'bes_evalindicator', 'operation': 'submit',
                 'plugins': ['kd.hrmp.bes.opplugin.validator.indicators.EvalIndicatorsSubmitOp', 'kd.hrmp.bes.opplugin.validator.indicators.EvalIndicatorsValidator'],
                 'rows': [{'id': 1, 'indicatortype': 'A', 'radiogroupfield': '2', 'manuallyentity': [{'entityname': 'Yes'}, {'entityname': 'Yes'}]},
                   {'id': 2, 'indicatortype': 'B', 'radiogroupfield': '2', 'manuallyentity': [{'entityname': 'Yes'}]},
                   {'id': 3, 'indicatortype': 'A', 'radiogroupfield': '1'},
                   {'id': 4, 'indicatortype': 'B', 'radiogroupfield': '1', 'quotegroupid': {'id': 80}},
                   {'id': 5, 'indicatortype': 'C', 'radiogroupfield': '2'}]}""");

        // Row 1 repeats Yes, row 2 has a single option, and row 3 lacks quotegroupid. Row 4 has
        // group 80, and row 5, of type C, passes without any options.
        assertEquals(List.of("row 1 fatal: ”选项名称“值”Yes“已存在，请输入其他值。", "row 2 fatal: 至少需要包含2个选项。",
                "row 3 fatal: 请选择评价选项。"), messages);
        // The runner saves on submit just as on save, so only rows without a fatal message are
        // stored.
        assertNull(stored("bes_evalindicator", 1));
        assertNotNull(stored("bes_evalindicator", 4));
        assertNotNull(stored("bes_evalindicator", 5));
    }
}
