game.import("extension",function(){return {name:"demo_skins",content:function(){}};});
