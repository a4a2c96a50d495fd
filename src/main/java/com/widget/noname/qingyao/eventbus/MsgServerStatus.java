package com.widget.noname.qingyao.eventbus;

/**
 * 本地服务器状态：1 启动中，2 运行中，3 停止中，4 异常，5 已关闭
 */
public class MsgServerStatus
{
    private int status;

    public MsgServerStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
