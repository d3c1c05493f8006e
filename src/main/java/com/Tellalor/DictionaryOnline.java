/*
 * Word list for a word game: it loads a dictionary from a stream plus user-added and rejected word
 * lists from files under /sdcard/Blockhead, and answers whether a word or a four-character prefix
 * is acceptable. Lookups check rejected words first, then user words, then the dictionary. addWord
 * and addBadWord keep their list sorted and rewrite the whole file after each change, and
 * generateFirst picks a random five-letter dictionary word.
 */
package com.Tellalor;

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

class DictionaryOnline
{
    /**
     * A TreeSet keeps the dictionary sorted and free of duplicates, and generateFirst walks it in
     * that order.
     */
    TreeSet<String> words;
    /**
     * The first four characters of each dictionary word longer than three characters: TABLE gives
     * TABL, TREE gives TREE, CAT gives nothing.
     */
    TreeSet<String> words_part;
    /**
     * These are lists, so a repeated word is stored again and contains searches them one entry at
     * a time.
     */
    ArrayList<String> user_words;
    ArrayList<String> bad_words;
    /**
     * Inclusive letter range of the chosen alphabet, A to Z or U+0410 to U+042F.
     */
    public char first, last;
    /**
     * Both tables have 32 entries, so one index gives a slot in either alphabet; the English table
     * is padded after Z.
     */
    public static String alpha_eng[]={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","","","","","",""};
    public static String alpha_ru[]={"\u0410","\u0411","\u0412","\u0413","\u0414","\u0415","\u0416","\u0417","\u0418","\u0419","\u041a","\u041b","\u041c","\u041d","\u041e","\u041f","\u0420","\u0421","\u0422","\u0423","\u0424","\u0425","\u0426","\u0427","\u0428","\u0429","\u042a","\u042b","\u042c","\u042d","\u042e","\u042f"};

    /**
     * Alphabet 1 selects the Cyrillic bounds and any other value selects A to Z; the word lists
     * are created before load fills them.
     */
    DictionaryOnline( InputStream ins, int alphabet ) throws IOException
    {
        if (alphabet == 1)
        {
            first = '\u0410';
            last = '\u042f';
        }
        else
        {
            first = 'A';
            last = 'Z';
        }
        words = new TreeSet<String>();
        words_part = new TreeSet<String>();
        user_words = new ArrayList<String>();
        bad_words = new ArrayList<String>();
        load( ins );
    }
    
     public void load (InputStream ins) throws IOException
    {
        // Reads one word per line as UTF-8; closing this reader also closes the caller's stream.
        BufferedReader in = new BufferedReader( new InputStreamReader( ins, "UTF-8") );
        String word;
        while (true)
        {
            word = in.readLine();
            if ( word == null ) break;
            words.add( word );
            // Only words of at least four characters add a prefix, so words_part holds
            // four-character strings only.
            if ( word.length()> 3)
            {
                words_part.add( word.substring(0,4) );
            }
        }
        in.close();
        // Either personal file may be missing; the exception is printed, the list keeps whatever
        // was read, and loading goes on.
        try
        {
            File root = new File("/sdcard/Blockhead");
            File f = new File(root, "user_words.txt");
            // FileReader uses the platform default charset, not the UTF-8 used for the dictionary.
            FileReader fr = new FileReader( f );
            BufferedReader br = new BufferedReader( fr );
            while (true)
            {
                word = br.readLine();
                if ( word == null ) break;
                user_words.add( word );
            }
            br.close();
            fr.close();
        }
        catch (IOException e) { e.printStackTrace();
        }
        try
        {
            File root = new File("/sdcard/Blockhead");
            File f = new File(root, "bad_words.txt");
            FileReader fr = new FileReader( f );
            BufferedReader br = new BufferedReader( fr );
            while (true)
            {
                word = br.readLine();
                if ( word == null ) break;
                bad_words.add( word );
            }
            br.close();
            fr.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    boolean addWord(String w)
    {
        // The word stays in memory even when the write fails, so it counts as correct for the rest
        // of the session. False means the directory was not writable or an IO error occurred;
        // otherwise the sorted list is written whole with no trailing newline.
        user_words.add( w );
        Collections.sort( user_words );
        try
        {
            File root = new File( "/sdcard/Blockhead" );
            if (!root.isDirectory())
            {
                root.mkdirs();
            }
            if (root.canWrite())
            {
                File gpxfile = new File( root, "user_words.txt" );
                FileWriter gpxwriter = new FileWriter( gpxfile );
                BufferedWriter out = new BufferedWriter( gpxwriter );
                for (int i=0; i<user_words.size(); i++)
                {
                    out.write( user_words.get(i) );
                    if ( i != user_words.size()-1 ) out.write( "\n" );
                }
                out.close();
                gpxwriter.close();
            }
            else
                return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void addBadWord(String w)
    {
        // Works like addWord, but failures are only printed and not reported to the caller.
        bad_words.add( w );
        Collections.sort( bad_words );
        try
        {
            File root = new File( "/sdcard/Blockhead" );
            if (!root.isDirectory())
            {
                root.mkdirs();
            }
            if (root.canWrite())
            {
                File gpxfile = new File( root, "bad_words.txt" );
                FileWriter gpxwriter = new FileWriter( gpxfile );
                BufferedWriter out = new BufferedWriter( gpxwriter );
                for (int i=0; i<bad_words.size(); i++)
                {
                    out.write( bad_words.get(i) );
                    if ( i != bad_words.size()-1 ) out.write( "\n" );
                }
                out.close();
                gpxwriter.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String generateFirst()
    {
        // Skips a random number of words in sorted order, keeping about the last 1000 as room to
        // find a five-letter word; with 30000 words the skip is 0 to 28999. Below 1000 words the
        // product is not positive, r truncates to zero or less, and the search starts at the first
        // word.
        int r = (int)(Math.random()*(words.size()-1000));
        Iterator<String> it;
        it = words.iterator();
        for (int i=0; i<r; i++)
          it.next();
        String s;
        // Returns the first word of exactly five characters at or after the skip point; if none is
        // left, next throws NoSuchElementException.
        while (true)
        {
            s = it.next();
            if ( s.length()!=5 ) continue;
            else break;
        }
        return s;
    }

    boolean correctWord( String w )
    {
        // A rejected word fails even when the user list or the dictionary holds it, and a user
        // word passes even when the dictionary lacks it.
        if (bad_words.contains(w)) return false;
        if (user_words.contains(w)) return true;
        return words.contains( w );
    }

    boolean CorrectWordPart( String w )
    {
        // Matches whole stored prefixes, so only an argument of exactly four characters can return
        // true.
        return words_part.contains( w );
    }
}
