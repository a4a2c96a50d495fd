/*
 * Integer codes one to five naming message kinds, such as server IP and file import.
 */
package com.widget.noname.qingyao.data;

public interface MessageType
{
    int SET_SERVER_IP = 1;
    int SET_SERVER_STATUS = 2;
    int SET_SERVER_IP_AND_START = 3;
    int RESTART_APPLICATION = 4;

    int IMPORT_GAME_FILE = 5;
}
