/*
 * Checks the evaluation-tracking buttons (proxy evaluation, return and urge) by running them as
 * user 1001 and reading back the tracking rows, subtasks and task. In these fixtures, evalstatus
 * 'A' marks rows in progress and 'B' completed ones, as the expected refusals show. A return is
 * expected to reopen only the subtasks with the same task, task content, and evaluator or
 * anonymous account. It is also expected to lower the task's completed count.
 */
package kd.hrmp.bes.opplugin;

import static kd.hrmp.bes.opplugin.OperationTestSupport.run;
import static kd.hrmp.bes.opplugin.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrackOpTest {

    /**
     * Task 1 is real-name ('1') and has three completed subtasks. Tracking row 11 points at
     * internal person 7, row 12 at outsider entry 8, and row 13 is still in progress. Subtasks 21
     * and 22 match rows 11 and 12 on content 5, while 23 has evaluator 7 but content 6. The three
     * %s slots take the operation, the id array and one plug-in class.
     */
    private static final String REAL = """
            {'user': 1001, 'data': {
              'bes_evaltask': [{'id': 1, 'realorcryptonym': '1', 'completedsubtask': 3}],
              'bes_trackevaluatorreal': [
                {'id': 11, 'evaltask': {'id': 1}, 'taskcontentid': 5, 'evalstatus': 'B', 'evalinternalper': {'id': 7}},
                {'id': 12, 'evaltask': {'id': 1}, 'taskcontentid': 5, 'evalstatus': 'B', 'evaloutsiderentryid': 8},
                {'id': 13, 'evaltask': {'id': 1}, 'taskcontentid': 5, 'evalstatus': 'A', 'evalinternalper': {'id': 9}}],
              'bes_evalsubtask': [
                {'id': 21, 'evaltask': {'id': 1}, 'taskcontentid': 5, 'evaluatorid': 7, 'taskstatus': 'B', 'endtime': '2026-12-01 10:00:00'},
                {'id': 22, 'evaltask': {'id': 1}, 'taskcontentid': 5, 'evaluatorid': 8, 'taskstatus': 'B'},
                {'id': 23, 'evaltask': {'id': 1}, 'taskcontentid': 6, 'evaluatorid': 7, 'taskstatus': 'B'}]},
             'entity': 'bes_trackevaluatorreal', 'operation': '%s', 'ids': %s, 'plugins': ['%s']}""";

    @Test
    void proxyEvaluationIsAllowedOnlyInProgress() throws Exception {
        // Row 11 is completed (B) and refused; row 13 is in progress and gives no message.
        assertEquals(List.of("row 11 error: 仅“进行中”的数据允许代评价。"),
                run(REAL.formatted("proxyrecord", "[11, 13]", "kd.hrmp.bes.opplugin.track.EvalTrackProxyRecordOp")));
    }

    @Test
    void returningARealNameEvaluationReopensItsSubtasksAndRecountsTheTask() throws Exception {
        List<String> messages = run(REAL.formatted("returnback", "[11, 12, 13]", "kd.hrmp.bes.opplugin.track.button.EvalTrackReturnOp"));

        // Row 13 is still in progress, so it is refused and only 11 and 12 are returned.
        assertEquals(List.of("row 13 error: 只有“已完成”的数据允许退回。"), messages);
        // returnuser is the input's user 1001; returntime is only checked for being set.
        assertEquals(1001L, stored("bes_trackevaluatorreal", 11).getLong("returnuser"));
        assertNotNull(stored("bes_trackevaluatorreal", 12).getDate("returntime"));
        // Subtask 21 matches row 11 by evaluator 7 and content 5, so it reopens and loses its
        // endtime; 22 matches row 12's outsider entry 8.
        assertEquals("A", stored("bes_evalsubtask", 21).getString("taskstatus"));
        assertNull(stored("bes_evalsubtask", 21).get("endtime"));
        assertEquals("A", stored("bes_evalsubtask", 22).getString("taskstatus"));
        // Subtask 23 has evaluator 7 but content 6, so it stays completed.
        assertEquals("B", stored("bes_evalsubtask", 23).getString("taskstatus"));
        // Starting from 3, with 21 and 22 reopened, the task's completed count is expected to be
        // 1.
        assertEquals(1L, stored("bes_evaltask", 1).getLong("completedsubtask"));
    }

    /**
     * Task 2 is anonymous ('2'). Subtask 41 shares the tracking row's account anon1, while 42 has
     * anon2.
     */
    @Test
    void returningAnAnonymousEvaluationReopensTheSubtaskOfItsAccount() throws Exception {
        List<String> messages = run("""
                {'user': 1001, 'data': {
                  'bes_evaltask': [{'id': 2, 'realorcryptonym': '2', 'completedsubtask': 2}],
                  'bes_trackevaluatoranon': [{'id': 31, 'evaltask': {'id': 2}, 'taskcontentid': 5, 'evalstatus': 'B', 'accountanon': 'anon1'}],
                  'bes_evalsubtask': [
                    {'id': 41, 'evaltask': {'id': 2}, 'taskcontentid': 5, 'accountanon': 'anon1', 'taskstatus': 'B'},
                    {'id': 42, 'evaltask': {'id': 2}, 'taskcontentid': 5, 'accountanon': 'anon2', 'taskstatus': 'B'}]},
                 'entity': 'bes_trackevaluatoranon', 'operation': 'returnback', 'ids': [31],
                 'plugins': ['kd.hrmp.bes.opplugin.track.button.EvalTrackReturnOp']}""");

        // Row 31 is completed, so no message is expected.
        assertEquals(List.of(), messages);
        assertEquals(1001L, stored("bes_trackevaluatoranon", 31).getLong("returnuser"));
        assertEquals("A", stored("bes_evalsubtask", 41).getString("taskstatus"));
        // Subtask 42 belongs to another account and stays completed, while the count falls from 2
        // to 1.
        assertEquals("B", stored("bes_evalsubtask", 42).getString("taskstatus"));
        assertEquals(1L, stored("bes_evaltask", 2).getLong("completedsubtask"));
    }

    /**
     * Row 11 was urged one minute ago and row 12 six minutes ago, on either side of the
     * five-minute limit; row 13 is completed. The test reads the clock, so both offsets are taken
     * from the run's own time.
     */
    @Test
    void urgingStampsTheEvaluatorAndASecondUrgeWithinFiveMinutesIsRefused() throws Exception {
        // This pattern matches the runner's date form, so the times load as timestamps.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String input = """
                {'user': 1001, 'data': {'bes_trackevaluatorreal': [
                  {'id': 11, 'evalstatus': 'A', 'remindertime': '%s'},
                  {'id': 12, 'evalstatus': 'A', 'remindertime': '%s'},
                  {'id': 13, 'evalstatus': 'B'}]},
                 'entity': 'bes_trackevaluatorreal', 'operation': 'urge', 'ids': [11, 12, 13],
                 'plugins': ['kd.hrmp.bes.opplugin.track.button.EvalTrackUrgeOp']}""".formatted(
                LocalDateTime.now().minusMinutes(1).format(format), LocalDateTime.now().minusMinutes(6).format(format));

        // The refused rows 11 and 13 drop out of the passing rows, so only row 12 is stamped.
        assertEquals(List.of("row 11 error: 操作太频繁，请五分钟后再试。", "row 13 error: 只有“进行中”的数据允许催办。"), run(input));
        // reminder holds the urging user's id: it is unset on the refused row 11 and 1001 on row
        // 12.
        assertNull(stored("bes_trackevaluatorreal", 11).get("reminder"));
        assertEquals(1001L, stored("bes_trackevaluatorreal", 12).getLong("reminder"));
    }
}
