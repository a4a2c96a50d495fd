// Stand-in game data: the game files that an update downloads.
window.noname_source_list = [
    "game/source.js",
    "game/asset.js"
];
