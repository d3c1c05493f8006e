/*
 * A stack of strings stored in a linked list. push and pop work at the tail, and lastElement reads
 * the top. toString joins the elements in order, and setstring replaces the contents with one
 * element per character of a string.
 */
package com.Tellalor;

import java.util.Iterator;
import java.util.LinkedList;

public class MyStack {

    LinkedList<String> data = new LinkedList<String>();

    /**
     * On an empty stack, LinkedList throws NoSuchElementException; lastElement behaves the same
     * way.
     */
    public void pop()
    {
        data.removeLast();
    }

    public void push(String s)
    {
        data.addLast(s);
    }

    public boolean contains(String s)
    {
        Iterator<String> iter = data.iterator();
        while(iter.hasNext()){
            if(iter.next().equals(s)){
                return true;
            }
        }
        return false;
    }


    public String lastElement()
    {
        return data.getLast();
    }


    public boolean isEmpty()
    {
        return data.isEmpty();
    }


    @Override
    public String toString()
    {
        // Joins the elements from bottom to top with no separator; an empty stack gives an empty
        // string.
        String s = "";
        Iterator<String> iter = data.iterator();
        while(iter.hasNext()){
            s += iter.next();
        }
        return s;
    }

    public void clear(){
        data.clear();
    }

    public int size(){
        return data.size();
    }

    /**
     * For example, "CAT" becomes the elements "C", "A" and "T", with "T" on top.
     */
    public void setstring(String s)
    {
        data.clear();
        for(int i=0; i<s.length(); i++)
        {
            data.add(s.substring(i, i+1));
        }

    }

    public String get(int i)
    {
        return data.get(i);
    }
}
