package kd.hrmp.bes.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.OperationRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runs operations through the platform's runner, as the platform calls the plug-ins.
 */
final class OperationTestSupport {

    private OperationTestSupport() {
    }

    /**
     * The runner's messages for an input that quotes with ' in place of ".
     */
    static List<String> run(String input) throws Exception {
        // Every single quote becomes a double quote, so no value in an input may contain an
        // apostrophe.
        return OperationRunner.run(input.replace('\'', '"'));
    }

    /**
     * The row as stored after the run; the tests take null to mean it was never saved or was
     * deleted.
     */
    static DynamicObject stored(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }
}
