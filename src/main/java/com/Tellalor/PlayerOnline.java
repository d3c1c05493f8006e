/*
 * Holds one online player's state, field for field like Player but with a MyStackOnline: name,
 * score, skip flag, board grid, chosen letter and its cell, and the word list. Setters assign
 * directly without validation.
 */
package com.Tellalor;

import java.util.ArrayList;

class PlayerOnline{
	
	private String playerName;
	private int points = 0;
	public boolean skipped = false;
	String[][] playerMap;
	private String choosedLetter = "0";
	int choosedLetter_I;
	int choosedLetter_J;
	MyStackOnline playerStack = new MyStackOnline();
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
		// A shallow copy: the outer array is new but each row is still the caller's array.
		playerMap=map.clone();
	}
	
	public void setChoosedLetterCoord(int i, int j){
	choosedLetter_I = i;
	choosedLetter_J = j;	
	}
}
