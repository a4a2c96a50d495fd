window.noname_update = {
    "version": "1.0.0",
    "changeLog": ["替身游戏的第一个版本"]
};
