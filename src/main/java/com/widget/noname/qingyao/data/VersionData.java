/*
 * A plain holder filled through setters; every field starts null or false.
 */
package com.widget.noname.qingyao.data;

/**
 * One row of the version, extension and file lists.
 */
public class VersionData
{
    /**
     * Shown in every row, whatever the list.
     */
    private String name;
    /**
     * Hidden in local-extension rows.
     */
    private String path;
    /**
     * Kept as display text and bound into the row as-is.
     */
    private String size;
    private String date;
    /**
     * enable and show are used only by local-extension rows, where they set the two switches.
     */
    private boolean enable;
    private boolean show;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public boolean isShow()
    {
        return show;
    }

    public void setShow(boolean show)
    {
        this.show = show;
    }
}
