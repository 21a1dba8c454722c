/*
 * Static helpers for text files on local storage. writeIntoFile creates any missing parent folders
 * through the recursive createUpperFolder and then overwrites the file, and readFromFile returns a
 * file's text line by line. I/O errors are logged or swallowed rather than thrown.
 */
package com.draritix.intermittentfasting;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileHelper {

    /**
     * Walks up by cutting the path at its last separator and creates missing ancestors first, so
     * the deepest mkdir runs last: for /x/y/z with only /x present, the call on /x/y creates y
     * before z is made.
     */
    public static void createUpperFolder(File f)
    {
        try
        {
            if(f.getAbsolutePath().length() > 0 && !f.exists())
            {
                File upper = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(File.separator)));
                if(!upper.exists())
                    createUpperFolder(upper);
                f.mkdir();
            }
        }
        catch (Exception E)
        {

        }
    }

    public static void writeIntoFile(String fileContent, String fileName)
    {
        try
        {
            if(!fileName.isEmpty())
            {
                // The folder is everything before the last separator. A name with no separator
                // makes substring throw StringIndexOutOfBoundsException, which the IOException
                // catch does not cover, so it reaches the caller.
                File f = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
                createUpperFolder(f);
                FileWriter writer;


                // FileWriter without an append flag truncates, so afterwards the file holds only
                // fileContent.
                writer = new FileWriter(fileName);
                try {
                    writer.write(fileContent);


                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        }
        catch (IOException e) {
            Log.e("writeIntoFile()", "Error writing result: " + e.toString());
        }

    }

    public static String readFromFile(String FilePath)
    {
        String Result = "";
        try
        {
            File file = new File(FilePath);
            if(!file.exists())
            {
                return "";
            }

            StringBuilder text = new StringBuilder();

            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            try {
                // readLine drops each line terminator and '\n' is appended in its place, so
                // "a\r\nb" returns "a\nb\n" and every non-empty result ends with a newline.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } finally {
                br.close();
            }
            Result = text.toString();
        }
        catch (Exception E)
        {
            Log.e("readFromFile", "Error reading result: " + E.toString());
        }
        return Result;
    }
}
