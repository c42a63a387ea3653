/*
 * Runs the two evaluation body plugins on the given data and checks both the reported messages and
 * what remains stored. In DATA, body 1 is referenced by two tasks and body 2 by none, so each test
 * has one row that is blocked and one that is allowed.
 */
package kd.hrmp.bes.opplugin;

import static kd.hrmp.bes.opplugin.OperationTestSupport.run;
import static kd.hrmp.bes.opplugin.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class EvalBodyOpTest {

    /**
     * A fragment ending in a comma, spliced after the opening brace of each input; both tasks
     * reference body 1 through a real-name evaluator sub-row.
     */
    private static final String DATA = """
            'data': {
              'bes_evalbody': [{'id': 1, 'name': 'Leader'}, {'id': 2, 'name': 'Peer'}],
              'bes_evaltask': [
                {'id': 10, 'name': 'Q3 review', 'contententryentity': [{'id': 100, 'evaluatorrealsubentry': [{'id': 1000, 'evalbody': {'id': 1}}]}]},
                {'id': 11, 'name': 'Q4 review', 'contententryentity': [{'id': 101, 'evaluatorrealsubentry': [{'id': 1001, 'evalbody': {'id': 1}}]}]}]
            },""";

    @Test
    void deletingABodyUsedByTasksIsRefusedNamingThemAndAnUnusedOneIsDeleted() throws Exception {
        List<String> messages = run("{" + DATA + """
                'entity': 'bes_evalbody', 'operation': 'delete', 'ids': [1, 2],
                'plugins': ['kd.hrmp.bes.opplugin.body.EvalBodyQuoteCannotDeleteOp']}""");

        // The delete stops body 1 with a fatal message that names both referencing tasks in data
        // order, while body 2 is removed.
        assertEquals(List.of("row 1 fatal: 当前评价主体已被测评任务：Q3 review、Q4 review引用， 不允许删除。"), messages);
        assertEquals("Leader", stored("bes_evalbody", 1).getString("name"));
        assertNull(stored("bes_evalbody", 2));
    }

    @Test
    void renamingABodyUsedByATaskIsRefusedAndAnUnusedOneIsRenamed() throws Exception {
        List<String> messages = run("{" + DATA + """
                'entity': 'bes_evalbody', 'operation': 'save',
                'rows': [{'id': 1, 'name': 'Head'}, {'id': 2, 'name': 'Colleague'}],
                'plugins': ['kd.hrmp.bes.opplugin.body.EvalBodyQuotedCannotSaveOp']}""");

        // The rename is reported as an error rather than a fatal, and the other row in the same
        // save still goes through.
        assertEquals(List.of("row 1 error: 当前评价主体已被测评任务：Q3 review、Q4 review引用， 不允许修改名称。"), messages);
        assertEquals("Leader", stored("bes_evalbody", 1).getString("name"));
        assertEquals("Colleague", stored("bes_evalbody", 2).getString("name"));
    }

    @Test
    void savingAUsedBodyUnderItsOwnNamePasses() throws Exception {
        // Only the name triggers the check: saving the used body under its unchanged name with a
        // new number passes with no message.
        List<String> messages = run("{" + DATA + """
                'entity': 'bes_evalbody', 'operation': 'save', 'rows': [{'id': 1, 'name': 'Leader', 'number': 'B1'}],
                'plugins': ['kd.hrmp.bes.opplugin.body.EvalBodyQuotedCannotSaveOp']}""");

        assertEquals(List.of(), messages);
        assertEquals("B1", stored("bes_evalbody", 1).getString("number"));
    }
}
