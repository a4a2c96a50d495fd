// Stand-in game data: the version and change log that the launcher reads.
window.noname_update = {
    "version": "1.0.1",
    "changeLog": ["新增素材：背景、字体与音效", "游戏界面显示已开启的扩展"]
};
