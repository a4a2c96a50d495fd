/*
 * Event object whose only content is a message type, 0 until setMsgType is called.
 */
package com.widget.noname.qingyao.eventbus;

/**
 * 通过EventBus向版本控制页面传递信息；MessageType.IMPORT_GAME_FILE 表示导入完成，需要刷新
 */
public class MsgVersionControl
{
    private int msgType = 0;

    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }
}
