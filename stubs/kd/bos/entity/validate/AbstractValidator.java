package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in of the host platform's validator: it checks the rows still passing and collects its
 * messages, each with its row and level, for the runner.
 */
public abstract class AbstractValidator {

    public static final String ERROR = "error";
    public static final String FATAL = "fatal";
    public static final String WARNING = "warning";
    public static final String INFO = "info";

    /**
     * One message of a validator: its row, level and text.
     */
    public static class Message {
        public final ExtendedDataEntity row;
        public final String level;
        public final String text;

        Message(ExtendedDataEntity row, String level, String text) {
            this.row = row;
            this.level = level;
            this.text = text;
        }
    }

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option = new OperateOption();
    private final List<Message> messages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addErrorMessage(ExtendedDataEntity row, String text) {
        messages.add(new Message(row, ERROR, text));
    }

    public void addFatalErrorMessage(ExtendedDataEntity row, String text) {
        messages.add(new Message(row, FATAL, text));
    }

    public void addWarningMessage(ExtendedDataEntity row, String text) {
        messages.add(new Message(row, WARNING, text));
    }

    public void addMessage(ExtendedDataEntity row, String text) {
        messages.add(new Message(row, INFO, text));
    }
}
