/*
 * Rejects an option set whose entryentity rows repeat an option name. For each entity it first
 * counts the rows for each optname in a map. It then adds one fatal error for each name that
 * occurs more than once. Null and empty names are counted but never reported.
 */
package kd.hrmp.bes.opplugin.tpl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class EvalSingleSelectPopValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObjectCollection optionGroup = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // The map is sized to the row count, since there can be at most one key per row.
            HashMap<String, Integer> nameNumMap = new HashMap<>(optionGroup.size());
            for (DynamicObject optionRow : optionGroup) {
                String optName = optionRow.getString("optname");
                // The first occurrence stores 1 and later ones add 1. For example, names A, B, A
                // give A=2 and B=1, so only A is reported.
                if (!nameNumMap.containsKey(optName)) {
                    nameNumMap.put(optName, 1);
                } else {
                    nameNumMap.put(optName, nameNumMap.get(optName) + 1);
                }
            }

            for (Map.Entry<String, Integer> entry : nameNumMap.entrySet()) {
                if (entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() > 1) {
                    // Each duplicated name produces its own fatal message on the same entity.
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("选项名称”%s“重复。", "EvalSingleSelectPopValidator_0",
                            "hrmp-bes-opplugin", entry.getKey()));
                }
            }


        }
    }
}
