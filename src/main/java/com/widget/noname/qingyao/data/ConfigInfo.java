/*
 * Holds one private extension sources string, with no accessors shown.
 */
package com.widget.noname.qingyao.data;

public class ConfigInfo
{
    private String extension_sources;
}
