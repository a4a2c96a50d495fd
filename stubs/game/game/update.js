// Stand-in game data: the version and change log that the launcher reads.
window.noname_update = {
    "version": "1.0.0",
    "changeLog": ["替身游戏的第一个版本"]
};
