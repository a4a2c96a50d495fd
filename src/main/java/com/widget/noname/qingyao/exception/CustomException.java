package com.widget.noname.qingyao.exception;

/**
 * Unchecked, with a message meant for the user.
 */
public class CustomException extends RuntimeException
{
    private static final long serialVersionUID = 4655190125262413711L;

    public CustomException(String message)
    {
        super(message);
    }
}
