window.noname_asset_list = [
    "v1.0.0",
    "image/background.svg",
    "font/game.ttf",
    "audio/click.wav"
];
