window.noname_source_list = [
    "game/source.js",
    "game/asset.js"
];
