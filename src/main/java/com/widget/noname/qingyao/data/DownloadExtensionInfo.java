/*
 * Holds one extension's listing fields, filled through its setters, plus a download counter that
 * is not one of those fields.
 */
package com.widget.noname.qingyao.data;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An extension listed in extension-info.json: its details and the names of its files.
 */
public class DownloadExtensionInfo
{
    private String name;
    private String author;
    private String date;
    private String size;
    private String info;
    private List<String> files;
    /**
     * AtomicInteger so increments from several threads are not lost; transient to set it apart
     * from the listed data.
     */
    private final transient AtomicInteger loaded = new AtomicInteger();

    /**
     * Counts one more downloaded file and gives the count so far.
     */
    public Integer loadedIncrementAndGet()
    {
        // After resetLoaded, three calls return 1, 2 and 3.
        return loaded.incrementAndGet();
    }

    public void resetLoaded()
    {
        // Needed before a new download so the count starts from zero again.
        loaded.set(0);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public List<String> getFiles()
    {
        // Null until setFiles is called.
        return files;
    }

    public void setFiles(List<String> files)
    {
        this.files = files;
    }
}
