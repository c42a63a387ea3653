/*
 * Exercises the task plugins for complete, delete, change deadline, terminate, suspend, wizard
 * finish and batch deadline on the data given in each input, then reads stored rows back. TASKS
 * supplies five tasks with statuses A, C and E and task sources 1 and 2, so most tests set one row
 * against each rule. Expected messages name the row id and the severity.
 */
package kd.hrmp.bes.opplugin;

import static kd.hrmp.bes.opplugin.OperationTestSupport.run;
import static kd.hrmp.bes.opplugin.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class EvalTaskOpTest {

    /**
     * Taken once from the JVM's local date and compared with dates the operations set to today.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Tasks 4 and 5 come from source 2, which the source rule refuses unless
     * skip_task_source_validate is set; only task 2 has a plan end date.
     */
    private static final String TASKS = """
            'bes_evaltask': [
              {'id': 1, 'name': 'On hold', 'evaltaskstatus': 'A', 'tasksource': '1'},
              {'id': 2, 'name': 'Running', 'evaltaskstatus': 'C', 'tasksource': '1', 'planenddate': '2026-12-31'},
              {'id': 3, 'name': 'Done', 'evaltaskstatus': 'E', 'tasksource': '1'},
              {'id': 4, 'name': 'Foreign', 'evaltaskstatus': 'A', 'tasksource': '2'},
              {'id': 5, 'name': 'Foreign running', 'evaltaskstatus': 'C', 'tasksource': '2'}]""";

    /**
     * Keeps the first ten characters of the stored date's text, so it can be compared with
     * yyyy-MM-dd strings such as TODAY.
     */
    private static String date(String entity, long id, String field) {
        return stored(entity, id).getDate(field).toString().substring(0, 10);
    }

    @Test
    void completingRefusesATaskWithUnevaluatedObjectsNamingThemAndCompletesTheOthersToday() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                , 'bes_trackevalobjper': [
                  {'id': 50, 'evaltask': {'id': 2}, 'perdatasource': '1', 'pername': 'Li', 'pernumber': 'E01', 'completeevalnum': 0},
                  {'id': 51, 'evaltask': {'id': 2}, 'perdatasource': '2', 'pername': 'Wu', 'telephone': '139', 'completeevalnum': 0},
                  {'id': 52, 'evaltask': {'id': 2}, 'perdatasource': '1', 'pername': 'Ma', 'pernumber': 'E02', 'completeevalnum': 3}],
                'bes_trackevalobjorg': [{'id': 60, 'evaltask': {'id': 2}, 'orgname': 'Sales', 'completeevalnum': 0}]},
                'entity': 'bes_evaltask', 'operation': 'complete', 'ids': [2, 3, 5],
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskCompleteOp']}""");

        // Task 2 is refused because three tracked objects have completeevalnum 0: Li shows her
        // number, the outsider Wu (source 2) shows his phone, and the organization Sales shows its
        // name; Ma, with 3, is not listed. Task 5 fails the source rule.
        assertEquals(List.of("row 2 error: 被测评对象“Li(E01)”、“Wu(139)”、“Sales”未被评价，不允许操作完成。",
                "row 5 error: 只有测评任务来源为“测评管理”的测评任务允许操作完成。"), messages);
        // Refused rows keep their status; task 3 is completed even though it was already E, and
        // with no schedule option its end date is today.
        assertEquals("C", stored("bes_evaltask", 2).getString("evaltaskstatus"));
        assertEquals("E", stored("bes_evaltask", 3).getString("evaltaskstatus"));
        assertEquals(TODAY, date("bes_evaltask", 3, "enddate"));
    }

    @Test
    void aScheduledCompletionEndsOnThePlanEndDateAndSkipsTheSourceRule() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'complete', 'ids': [2, 5],
                'option': {'schedule_complete': 'true', 'skip_task_source_validate': 'true'},
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskCompleteOp']}""");

        // Task 2 has no tracking rows here, so nothing blocks it.
        assertEquals(List.of(), messages);
        // schedule_complete copies the plan end date 2026-12-31, and task 5 passes because the
        // source rule is skipped.
        assertEquals("2026-12-31", date("bes_evaltask", 2, "enddate"));
        assertEquals("E", stored("bes_evaltask", 5).getString("evaltaskstatus"));
    }

    @Test
    void deletingKeepsTasksPastPendingStartOrFromElsewhere() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'delete', 'ids': [1, 2, 4],
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskDeleteOp']}""");

        // Task 2, in status C, is past pending start, and task 4 is on hold but comes from source
        // 2, so only task 1 is deleted.
        assertEquals(List.of("row 2 error: 只有测评任务状态为暂存、待启动的数据允许删除。",
                "row 4 error: 只有测评任务来源为“测评管理”的测评任务允许删除。"), messages);
        assertNull(stored("bes_evaltask", 1));
        assertNotNull(stored("bes_evaltask", 2));
        assertNotNull(stored("bes_evaltask", 4));
    }

    @Test
    void deletingATaskFromElsewhereIsAllowedWhenTheSourceRuleIsSkipped() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'delete', 'ids': [4, 5],
                'option': {'skip_task_source_validate': 'true'},
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskDeleteOp']}""");

        // With the source rule skipped, task 4 is deleted, while task 5 still fails because of its
        // status C.
        assertEquals(List.of("row 5 error: 只有测评任务状态为暂存、待启动的数据允许删除。"), messages);
        assertNull(stored("bes_evaltask", 4));
    }

    @Test
    void changingThePlanEndDateIsAllowedOnlyForRunningOrPausedTasks() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'dochangedeadline', 'ids': [2, 3],
                'option': {'setidanddateinfo': '{\\'2\\': \\'2027-01-31\\', \\'3\\': \\'2027-01-31\\'}'},
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskDochangeDeadLineOp']}""");

        // Task 3, in status E, is refused and still has no plan end date, while running task 2
        // moves to 2027-01-31.
        assertEquals(List.of("row 3 error: 只有“进行中”或“暂停中”的测评任务允许调整计划结束日期。"), messages);
        assertEquals("2027-01-31", date("bes_evaltask", 2, "planenddate"));
        assertNull(stored("bes_evaltask", 3).get("planenddate"));
    }

    @Test
    void terminatingEndsTheTaskTodayAndTerminatesItsOpenTrackRecordsAndSubtasks() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                , 'bes_trackevaluatorreal': [{'id': 11, 'evaltask': {'id': 2}, 'evalstatus': 'A'}, {'id': 12, 'evaltask': {'id': 2}, 'evalstatus': 'B'}],
                'bes_trackevaluatoranon': [{'id': 13, 'evaltask': {'id': 2}, 'evalstatus': 'A'}, {'id': 14, 'evaltask': {'id': 3}, 'evalstatus': 'A'}],
                'bes_evalsubtask': [{'id': 21, 'evaltask': {'id': 2}, 'taskstatus': 'A'}, {'id': 22, 'evaltask': {'id': 2}, 'taskstatus': 'B'}]},
                'entity': 'bes_evaltask', 'operation': 'endtask', 'ids': [2],
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskEndOp']}""");

        // Task 2 becomes F and ends today. Of its rows, only those still open change: real 11,
        // anonymous 13 and sub-task 21 go from A to C, while 12 and 22 in B and anonymous row 14
        // of task 3 stay as they were.
        assertEquals(List.of(), messages);
        assertEquals("F", stored("bes_evaltask", 2).getString("evaltaskstatus"));
        assertEquals(TODAY, date("bes_evaltask", 2, "enddate"));
        assertEquals("C", stored("bes_trackevaluatorreal", 11).getString("evalstatus"));
        assertEquals("B", stored("bes_trackevaluatorreal", 12).getString("evalstatus"));
        assertEquals("C", stored("bes_trackevaluatoranon", 13).getString("evalstatus"));
        assertEquals("A", stored("bes_trackevaluatoranon", 14).getString("evalstatus"));
        assertEquals("C", stored("bes_evalsubtask", 21).getString("taskstatus"));
        assertEquals("B", stored("bes_evalsubtask", 22).getString("taskstatus"));
    }

    @Test
    void terminatingAFinishedTaskWarnsAndGoesOnOnlyOnceTheUserConfirms() throws Exception {
        String input = "{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'endtask', 'ids': [3], %s
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskEndOp']}""";
        String warning = "row 3 warning: 只有”进行中“、“暂停中”的测评任务允许终止。";

        // Without ignorewarn the warning stops the operation and task 3 stays E.
        assertEquals(List.of(warning), run(input.formatted("")));
        assertEquals("E", stored("bes_evaltask", 3).getString("evaltaskstatus"));

        // With ignorewarn the same warning is still reported, but task 3 is terminated to F.
        assertEquals(List.of(warning), run(input.formatted("'option': {'ignorewarn': 'true'},")));
        assertEquals("F", stored("bes_evaltask", 3).getString("evaltaskstatus"));
    }

    @Test
    void suspendingPausesOnlyRunningTasksFromEvaluationManagement() throws Exception {
        List<String> messages = run("{'data': {" + TASKS + """
                }, 'entity': 'bes_evaltask', 'operation': 'suspend', 'ids': [1, 2, 5],
                'option': {'skip_task_source_validate': 'true'},
                'plugins': ['kd.hrmp.bes.opplugin.evaltask.EvalTaskSuspendOp']}""");

        // Task 1, in status A, fails on status, and task 5 fails on source even though
        // skip_task_source_validate is set, so suspend applies the source rule anyway; only task 2
        // becomes D.
        assertEquals(List.of("row 1 error: 只有“进行中”的测评任务允许暂停。",
                "row 5 error: 只有测评任务来源为“测评管理”的测评任务允许暂停。"), messages);
        assertEquals("D", stored("bes_evaltask", 2).getString("evaltaskstatus"));
        assertEquals("C", stored("bes_evaltask", 5).getString("evaltaskstatus"));
    }

    @Test
    void finishingTheWizardStartsAManualTaskTodayAndLeavesAnAutomaticOnePending() throws Exception {
        List<String> messages = run("""
                {'entity': 'bes_evaltask', 'operation': 'save',
                 'rows': [{'id': 1, 'autostart': '0', 'evaltaskstatus': 'A'}, {'id': 2, 'autostart': '1', 'evaltaskstatus': 'A'}],
                 'plugins': ['kd.hrmp.bes.opplugin.task.EvalTaskFinishOp']}""");

        assertEquals(List.of(), messages);
        // Task 1 with autostart 0 moves straight to C and starts today, while task 2 with
        // autostart 1 becomes B and gets no start date.
        assertEquals("C", stored("bes_evaltask", 1).getString("evaltaskstatus"));
        assertEquals(TODAY, date("bes_evaltask", 1, "startdate"));
        assertEquals("B", stored("bes_evaltask", 2).getString("evaltaskstatus"));
        assertNull(stored("bes_evaltask", 2).get("startdate"));
    }

    @Test
    void aBatchDeadlineBeforeATasksStartDateIsRefusedAndTheSameDayPasses() throws Exception {
        // Each entry line references a task with its start date and proposes a new deadline;
        // T001's 2026-12-01 falls before its start of 2026-12-10 and is refused, while T002's
        // deadline, equal to its start, passes.
        List<String> messages = run("""
                {'entity': 'bes_batchsetdeadline', 'operation': 'save', 'plugins': ['kd.hrmp.bes.opplugin.validator.time.TimeCheckValidator'],
                 'rows': [{'id': 1, 'entryentity': [
                   {'tasknumber': {'id': 1, 'number': 'T001', 'startdate': '2026-12-10'}, 'changedeadline': '2026-12-01'},
                   {'tasknumber': {'id': 2, 'number': 'T002', 'startdate': '2026-12-10'}, 'changedeadline': '2026-12-10'}]}]}""");

        assertEquals(List.of("row 1 error: T001：调整后计划结束日期不允许早于开始日期。"), messages);
    }
}
