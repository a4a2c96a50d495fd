package com.widget.noname.qingyao.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of a message list: the time it was added, the text and its colour (null for the
 * default colour).
 */
public class MessageData
{
    private final String date = new SimpleDateFormat("HH:mm:ss").format(new Date());
    private final String message;
    private final String color;

    public MessageData(String message, String color)
    {
        this.message = message;
        this.color = color;
    }

    public String getDate()
    {
        return date;
    }

    public String getMessage()
    {
        return message;
    }

    public String getColor()
    {
        return color;
    }
}
