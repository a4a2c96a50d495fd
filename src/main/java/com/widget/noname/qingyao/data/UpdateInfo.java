package com.widget.noname.qingyao.data;

/**
 * The version and change log that the game's update.js gives.
 */
public class UpdateInfo
{
    private String version;
    private String[] changeLog;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String[] getChangeLog()
    {
        return changeLog;
    }

    public void setChangeLog(String[] changeLog)
    {
        this.changeLog = changeLog;
    }
}
