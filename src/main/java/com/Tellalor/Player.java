/*
 * Holds one player's state for a game: the name, score, skip flag, a board grid, the letter chosen
 * this turn with its cell coordinates, a MyStack and a list of words. Setters assign their values
 * with no checks.
 */
package com.Tellalor;

import java.util.ArrayList;

class Player {
	
	private String playerName;
	private int points = 0;
	public boolean skipped = false;
	String[][] playerMap;
	private String choosedLetter = "0";
	int choosedLetter_I;
	int choosedLetter_J;
	MyStack playerStack = new MyStack();
	ArrayList<String> words = new ArrayList<String>();
	
	public void setPlayerName(String p){
		playerName=p;
	}
		
	public String getPlayerName(){
		return playerName;
	}
	
	public void setPoints(int pts){
		points = pts;
	}
	
	public synchronized int getPoints(){
		return points;
	}
	
	public void setChoosedLetter(String cl){
		choosedLetter = cl;
	}
	
	public String getChoosedLetter(){
		return choosedLetter;
	}
	
	public void setPlayerMap(String[][] map){
		// clone copies only the outer array, so the row arrays stay shared with the caller and
		// later writes to map cells show through here.
		playerMap=map.clone();
	}
	
	public void setChoosedLetterCoord(int i, int j){
	choosedLetter_I = i;
	choosedLetter_J = j;	
	}
}
