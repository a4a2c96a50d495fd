// Stand-in extension of the stand-in game.
game.import("extension",function(){return {name:"demo_cards",content:function(){}};});
