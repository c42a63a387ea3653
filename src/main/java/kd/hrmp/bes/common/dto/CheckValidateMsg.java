/*
 * Result of one check: the note type and the list are set once, and pass is derived from the list
 * being empty, so the list must not be null.
 */
package kd.hrmp.bes.common.dto;

import java.util.List;

/**
 * 校验结果：无提示信息即通过。提示方式 0：只提示第一条；1：逐条提示。
 */
public class CheckValidateMsg {

    private final int noteType;
    private final List<String> msgList;

    public CheckValidateMsg(int noteType, List<String> msgList) {
        this.noteType = noteType;
        this.msgList = msgList;
    }

    public boolean getPass() {
        return msgList.isEmpty();
    }

    public int getNoteType() {
        return noteType;
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
