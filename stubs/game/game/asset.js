// Stand-in game data: a version mark, then the image, font and audio files.
window.noname_asset_list = [
    "v1.0.0",
    "image/background.svg",
    "font/game.ttf",
    "audio/click.wav"
];
