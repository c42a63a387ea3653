package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the host platform's operation option: the named string variables of one operation.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
