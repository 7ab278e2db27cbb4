package de.dalremex.swt.swtpra2011.player.model;

public class DraughtsContents {
	
	private Game game;
	
	public DraughtsContents(Game game){
		this.game = game;
	}
	
	public Game getGame(){
		return game;
	}
	
	public static void main(String[] args) {
		// Only prints a banner; it does not start a game.
		System.out.println("Draughts V1");	
	}

}
