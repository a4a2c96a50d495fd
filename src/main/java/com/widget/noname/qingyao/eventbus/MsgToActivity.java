/*
 * Mutable message that holds an integer type code and an untyped payload.
 */
package com.widget.noname.qingyao.eventbus;

/**
 * 通过EventBus向Activity传递信息
 */
public class MsgToActivity
{
    public int type = 0;
    public Object obj = 0;
}
