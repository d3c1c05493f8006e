/*
 * Holds the word lists used to check player words. Four collections are filled by load: the
 * bundled list read from a stream, the four-letter prefixes of its longer words, and two lists of
 * extra allowed and banned words. The two extra lists are kept as text files in a fixed directory
 * on external storage. addWord and addBadWord append a word, sort the list and rewrite its whole
 * file. correctWord combines the lists to judge a word, and generateFirst draws a five-letter word
 * from the bundled list.
 */
package com.Tellalor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public class Dictionary {

    /**
     * As a TreeSet, words is kept sorted and free of duplicates; generateFirst relies on that
     * order when it walks the set.
     */
    public TreeSet<String> words;
    /**
     * Holds the first four characters of every bundled word longer than three characters.
     */
    public TreeSet<String> words_part;
    ArrayList<String> user_words;
    ArrayList<String> bad_words;
    /**
     * The first and last letters of the chosen alphabet, set by the constructor from the language
     * flag.
     */
    public char first;
    public char last;
    /**
     * Both alphabets have 32 slots so their indexes line up; the English one pads the six slots
     * after Z with empty strings.
     */
    public static String[] alpha_eng = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","","","","","",""};
    public static String[] alpha_ru = {"А","Б","В","Г","Д","Е","Ж","З","И","Й","К","Л","М","Н","О","П","Р","С","Т","У","Ф","Х","Ц","Ч","Ш","Щ","Ъ","Ы","Ь","Э","Ю","Я"};


    /**
     * When l is 1 the bounds are Cyrillic А to Я; any other value gives Latin A to Z. The stream
     * is read to its end and closed by load.
     */
    public Dictionary(InputStream ins, int l) throws IOException
    {
        if(l==1){
            first = 'А';
            last = 'Я';
        }else{
            first = 'A';
            last = 'Z';
        }
        words = new TreeSet<String>();
        words_part = new TreeSet<String>();
        user_words = new ArrayList<String>();
        bad_words = new ArrayList<String>();
        load(ins);
    }


    public void load(InputStream ins) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
        String word;
        while ((word = in.readLine()) != null){
            words.add(word);
            // For example, 'HOUSE' adds the prefix 'HOUS', while 'CAT' adds none, so every stored
            // prefix is exactly four characters.
            if(word.length()>3){
                words_part.add(word.substring(0, 4));
            }
        }

        in.close();
        FileReader fr;
        BufferedReader br;

        // Each file is read in its own try block. A missing or unreadable file only prints a stack
        // trace, and loading carries on with the other file.
        try
        {
            File root = new File("/sdcard/Blockhead");

            File f = new File(root, "user_words.txt");
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            while ((word = br.readLine()) != null){
                user_words.add(word);
            }
            br.close();
            fr.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            File root = new File("/sdcard/Blockhead");

            File f = new File(root, "bad_words.txt");
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            while ((word = br.readLine()) != null){
                bad_words.add(word);
            }
            br.close();
            fr.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Appends the word, re-sorts the list and rewrites the whole file one word per line, with no
     * newline after the last word. Duplicates are not filtered. Returns false if the write fails,
     * but the word stays in the in-memory list either way.
     */
    public boolean addWord(String w)
    {
        user_words.add(w);
        Collections.sort(user_words);
        boolean added = false;
        try {
            File root = new File("/sdcard/Blockhead");
            if (!root.isDirectory()) {
                root.mkdirs();
            }

            File gpxfile = new File(root, "user_words.txt");

            FileWriter gpxwriter = new FileWriter(gpxfile);
            BufferedWriter out = new BufferedWriter(gpxwriter);
            for(int i=0; i<user_words.size(); i++)
            {
                out.write(user_words.get(i));
                if(i!=user_words.size()-1){
                    out.write("\n");
                }
            }

            out.close();
            gpxwriter.close();
            added = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(MyApplication.TAG, "SD ERROR: " + e.getLocalizedMessage());
        }
        return added;
    }


    /**
     * Works like addWord but writes only when the directory is writable and reports no result. The
     * in-memory list changes either way.
     */
    public void addBadWord(String w)
    {
        bad_words.add(w);
        Collections.sort(bad_words);
        try {
            File root = new File("/sdcard/Blockhead");
            if (!root.isDirectory()) {
                root.mkdirs();
            }
            if(root.canWrite()){
                File gpxfile = new File(root, "bad_words.txt");

                FileWriter gpxwriter = new FileWriter(gpxfile);
                BufferedWriter out = new BufferedWriter(gpxwriter);
                for(int i=0; i<bad_words.size(); i++)
                {
                    out.write(bad_words.get(i));
                    if(i!=bad_words.size()-1){
                        out.write("\n");
                    }
                }

                out.close();
                gpxwriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(MyApplication.TAG, "SD ERROR: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * Picks a random index, moves it back 300 and resets a negative result to 0. It then walks the
     * sorted set from that point to the first word of exactly five characters. For example, with
     * 10000 words and a random 5200, the walk skips 4900 words before it starts checking lengths.
     */
    public String generateFirst() {
        int r = (int) (Math.random() * words.size());

        r = r - 300;
        if (r < 0 || r >= words.size()) {
            r = 0;
        }
        Iterator<String> it = words.iterator();

        for (int i = 0; i < r; i++) {
            it.next();
        }
        String s;
        while (true) {
            s = it.next();
            if(s.length()==5){
                break;
            }
        }
        return s;
    }


    /**
     * When good is true, a banned word fails first and a user-added word passes next; in every
     * other case only the bundled list decides. For example, a word in both bad_words and words
     * gives false when good is true and true when good is false.
     */
    public boolean correctWord(String w, boolean good){
        if(good && bad_words.contains(w)){
            return false;
        }
        if(good && user_words.contains(w)){
            return true;
        }
        if(words.contains(w)){
            return true;
        }
        return false;
    }


    /**
     * Expects a four-character prefix; a string of any other length never matches, because
     * words_part holds only four-character strings.
     */
    public boolean CorrectWordPart(String w){
        return words_part.contains(w);
    }
}
