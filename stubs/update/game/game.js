// Stand-in game (stubs/game): it shows that it runs, with its version, its enabled extensions and
// its server address, read from the settings that the launcher's bridge page writes.
var game = {
    KEY: 'noname_qingyao_config',
    imported: [],
    config: function () {
        try { return JSON.parse(localStorage.getItem(game.KEY)) || {}; } catch (e) { return {}; }
    },
    // An extension's extension.js calls this with a function that gives its content.
    import: function (type, content) {
        var extension = content();
        game.imported.push(extension.name);
        game.show();
    },
    show: function () {
        var config = game.config();
        document.getElementById('version').textContent = '版本：' + window.noname_update.version;
        document.getElementById('extensions').textContent = '已开启的扩展：' + (game.imported.join('、') || '无');
        document.getElementById('server').textContent = '服务器地址：' + (config.serverIp || '未设置');
    },
    shareScreenShot: function () {
        cordova.exec(function (path) { console.log('截图：' + path); }, function (error) { alert(error); },
            'PretendInvincible', 'shareScreenShot', []);
    }
};
window.addEventListener('load', function () {
    var config = game.config();
    (config.extensions || []).forEach(function (name) {
        if (config['extension_' + name + '_enable']) {
            var script = document.createElement('script');
            script.src = 'extension/' + name + '/extension.js';
            document.head.appendChild(script);
        }
    });
    game.show();
});
