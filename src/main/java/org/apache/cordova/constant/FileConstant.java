/*
 * String keys under which MMKVUtil stores settings such as the game path, update URL and
 * auto-update flag.
 */
package org.apache.cordova.constant;

public interface FileConstant {
    String UPDATE_URL_KEY = "game_update_url";
    String GAME_PATH_KEY = "game_path_init_path";
    String VERSION_LIST_KEY = "version_list_key";
    String IP_LIST_KEY = "ip_list_key";
    String INIT_GAME = "init_game_key";
    /**
     * Key for the auto-update checkbox state, which is stored as a boolean.
     */
    String AUTO_UPDATE_BODY = "checkbox_button_auto_update";
    String EXTENSION_URL_KEY = "extension_url_key";
}
