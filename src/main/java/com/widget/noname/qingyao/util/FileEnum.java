package com.widget.noname.qingyao.util;

/**
 * Files that mark a folder's content.
 */
public interface FileEnum {
    /**
     * A game folder holds this file.
     */
    String GAME_FOLDER_FILE = "game/game.js";
}
