/*
 * Event object that pairs an event name string with a JSON array of arguments; the three static
 * strings are predefined names for leaving the game view and adding or removing an extension.
 */
package com.widget.noname.qingyao.eventbus;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;

public class CustomEventBus
{
    /**
     * 退出无名杀游戏界面
     */
    public final static String exitNonameView = "退出无名杀游戏界面";

    /**
     * 添加扩展
     */
    public final static String addExtension = "新增扩展";

    /**
     * 删除扩展
     */
    public final static String removeExtension = "删除扩展";

    private String event;

    /**
     * Starts as an empty array, so the name-only and varargs constructors never leave it null.
     */
    private JSONArray args = new JSONArray();

    public CustomEventBus(String event)
    {
        this.event = event;
    }

    public CustomEventBus(String event, JSONArray args)
    {
        this.event = event;
        this.args = args;
    }

    public CustomEventBus(String event, Object... args)
    {
        this.event = event;
        // Each vararg becomes one element, e.g. new CustomEventBus(addExtension, "a", 2) gives
        // args ["a", 2].
        this.args.addAll(Arrays.asList(args));
    }

    public JSONArray getArgs()
    {
        return args;
    }

    public void setArgs(JSONArray args)
    {
        this.args = args;
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }
}
