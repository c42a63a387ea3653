package kd.bos.runner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Stand-in of the host platform's operation service, the caller of every plug-in and the
 * program's start: it reads one JSON input, runs one operation the way the platform does, and
 * prints every message with its row's id and level, then the store as JSON.
 */
public class OperationRunner {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    public static void main(String[] args) throws Exception {
        String input = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        run(input).forEach(System.out::println);
        Map<String, Object> store = new LinkedHashMap<>();
        HRBaseServiceHelper.store().forEach((entity, rows) -> store.put(entity, plain(new ArrayList<>(rows.values()))));
        System.out.println(MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(store));
    }

    /**
     * Runs the operation that the input describes and answers its messages, a line each.
     */
    public static List<String> run(String input) throws Exception {
        JsonNode root = MAPPER.readTree(input);
        // 1. the data into the store
        UserServiceHelper.setCurrentUserId(root.path("user").asLong());
        HRBaseServiceHelper.clear();
        for (Iterator<Map.Entry<String, JsonNode>> it = root.path("data").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entity = it.next();
            new HRBaseServiceHelper(entity.getKey()).save(rows(entity.getValue()));
        }
        // 2. and 3. the plug-ins and validators, all with the operation's option
        OperateOption option = new OperateOption();
        root.path("option").fields().forEachRemaining(variable -> option.setVariableValue(variable.getKey(), variable.getValue().asText()));
        List<HRDataBaseOp> plugins = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (JsonNode name : root.path("plugins")) {
            Object plugin = Class.forName(name.asText()).getDeclaredConstructor().newInstance();
            if (plugin instanceof AbstractValidator) {
                validators.addValidator((AbstractValidator) plugin);
            } else {
                HRDataBaseOp op = (HRDataBaseOp) plugin;
                op.setOption(option);
                op.onPreparePropertys(new PreparePropertysEventArgs());
                op.onAddValidators(validators);
                plugins.add(op);
            }
        }
        // 4. the data entities: the form's rows, else the stored rows of the entity
        HRBaseServiceHelper helper = new HRBaseServiceHelper(root.path("entity").asText());
        List<ExtendedDataEntity> passing = new ArrayList<>();
        if (root.path("rows").size() > 0) {
            for (DynamicObject row : rows(root.get("rows"))) {
                passing.add(new ExtendedDataEntity(row));
            }
        } else {
            for (JsonNode id : root.path("ids")) {
                DynamicObject row = helper.loadSingle(id.asLong());
                if (row != null) {
                    passing.add(new ExtendedDataEntity(row));
                }
            }
        }
        // 5. the validators, each on the rows still passing
        List<String> messages = new ArrayList<>();
        boolean ignoreWarn = option.containsVariable("ignorewarn");
        for (AbstractValidator validator : validators.getValidators()) {
            if (passing.isEmpty()) {
                break;
            }
            validator.setOption(option);
            validator.setDataEntities(passing.toArray(new ExtendedDataEntity[0]));
            validator.validate();
            for (AbstractValidator.Message message : validator.getMessages()) {
                messages.add("row " + message.row.getBillPkId() + " " + message.level + ": " + message.text);
                boolean stops = !AbstractValidator.INFO.equals(message.level)
                        && !(AbstractValidator.WARNING.equals(message.level) && ignoreWarn);
                if (stops) {
                    passing.remove(message.row);
                }
            }
        }
        // 6. the transaction with the rows that passed
        if (!passing.isEmpty()) {
            DynamicObject[] dataEntities = passing.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            for (HRDataBaseOp plugin : plugins) {
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            }
            String operation = root.path("operation").asText();
            if ("save".equals(operation) || "submit".equals(operation)) {
                helper.save(dataEntities);
            } else if ("delete".equals(operation)) {
                helper.delete(passing.stream().map(ExtendedDataEntity::getBillPkId).toArray());
            }
            for (HRDataBaseOp plugin : plugins) {
                plugin.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities));
            }
        }
        return messages;
    }

    private static DynamicObject[] rows(JsonNode rows) {
        return ((DynamicObjectCollection) value(rows)).toArray(new DynamicObject[0]);
    }

    /**
     * Integral numbers become Long, date-shaped strings timestamps, objects rows and arrays of
     * objects entry collections.
     */
    private static Object value(JsonNode node) {
        if (node.isObject()) {
            DynamicObject row = new DynamicObject();
            node.fields().forEachRemaining(property -> row.set(property.getKey(), value(property.getValue())));
            return row;
        }
        if (node.isArray()) {
            List<Object> values = new ArrayList<>();
            node.forEach(element -> values.add(value(element)));
            if (values.stream().allMatch(DynamicObject.class::isInstance)) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                values.forEach(entry -> entries.add((DynamicObject) entry));
                return entries;
            }
            return values;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isTextual() && DATE.matcher(node.asText()).matches()) {
            String text = node.asText();
            return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
        }
        return node.isNull() ? null : node.isBoolean() ? node.asBoolean() : node.asText();
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> properties = new LinkedHashMap<>();
            ((DynamicObject) value).properties().forEach((name, property) -> properties.put(name, plain(property)));
            return properties;
        }
        if (value instanceof List) {
            List<Object> values = new ArrayList<>();
            ((List<?>) value).forEach(element -> values.add(plain(element)));
            return values;
        }
        if (value instanceof Timestamp) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return value;
    }
}
