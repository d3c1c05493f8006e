/*
 * A last-in-first-out list of strings backed by a LinkedList: push and pop work at the tail, while
 * contains, get and toString read from the head. setstring appends each character as its own
 * element, so toString rebuilds the text in order, e.g. "ABC" gives three elements and "ABC"
 * again.
 */
package com.Tellalor;

import java.util.Iterator;
import java.util.LinkedList;

class MyStackOnline  {
	LinkedList<String> data = new LinkedList<String>();
	
	void pop() {
		// On an empty stack removeLast, and getLast in lastElement, throw NoSuchElementException.
		data.removeLast();
	}
	
	void push(String ch) {
		data.addLast(ch);
	}
	
	boolean contains(String ch) {
		Iterator<String> iter = data.iterator();	
		while (iter.hasNext()) {
			if ((iter.next()).equals(ch))
				return true;
		}
		return false;
	}
	
	String lastElement() {
		return (data.getLast());
	}
	
	boolean isEmpty() {
		return data.isEmpty();
	}
	
	@Override
	public String toString() {
		String s = "";
		Iterator<String> iter = data.iterator();
		while (iter.hasNext())
			s += (iter.next());
		return s;
	}
	
	public void clear(){
	    data.clear();
	 }
	
	public int size() {
		return data.size();
	}
	
	public void setstring(String s) {
		for(int i=0;i<s.length();i++) 
			data.add(s.substring(i,i + 1)) ;
	}
	
	public String get(int i){
		return data.get(i);
	}
	
}
