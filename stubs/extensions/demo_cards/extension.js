game.import("extension",function(){return {name:"demo_cards",content:function(){}};});
