/*
 * Holds string keys as public constants, one for each top-level page and one for each sub-page.
 */
package com.widget.noname.qingyao.fragment;

public class PagerHelper {

    /**
     * Each key's value is distinct; two keys sharing a value could not be told apart when
     * compared.
     */
    public static final String FRAGMENT_VERSION_CONTROL = "version_control";
    public static final String FRAGMENT_LOCAL_SERVER = "local_server";
    public static final String FRAGMENT_EXT_MANAGER = "extension_manage";
    public static final String FRAGMENT_ABOUT = "about";
    public static final String FRAGMENT_IMPORT_INFO = "button_import_info";


    /**
     * Sub-page keys all take the "sub_fragment_" prefix in their values.
     */
    public static final String SUB_FRAGMENT_VERSION = "sub_fragment_version";
    public static final String SUB_FRAGMENT_ASSET = "sub_fragment_asset";
    public static final String SUB_FRAGMENT_LOCAL_EXTENSION = "sub_fragment_local_extension";
    public static final String SUB_FRAGMENT_DOWNLOAD_EXTENSION = "sub_fragment_download_extension";
    public static final String SUB_FRAGMENT_QQ_File = "sub_fragment_qq_file";
}
