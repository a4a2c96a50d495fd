game.import("extension",function(){return {name:"示例扩展",content:function(){}};});
