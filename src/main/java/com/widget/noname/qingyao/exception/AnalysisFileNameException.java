/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.widget.noname.qingyao.exception;

public class AnalysisFileNameException extends RuntimeException
{
    private static final long serialVersionUID = 1391070054916830855L;

    public AnalysisFileNameException(String message)
    {
        super(message);
    }
}
