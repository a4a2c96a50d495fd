// Stand-in extension of the stand-in game.
game.import("extension",function(){return {name:"示例扩展",content:function(){}};});
