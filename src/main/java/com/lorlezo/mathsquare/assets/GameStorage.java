/*
 * Keeps the Android asset manager and the locations of the game's data files, and moves saved
 * progress between those files and the rest of the game. initDirectory must run before loadGame,
 * saveGame, readMoves or readTimes, since it creates the File objects they use. setAssets must run
 * before assetExists is called or getAssets is used to open anything. The save is an XML document,
 * while move counts and time samples go into five plain-text files each, one value per line. Read
 * and write failures are logged rather than thrown.
 */
package com.lorlezo.mathsquare.assets;

import android.content.res.AssetManager;

import com.lorlezo.mathsquare.progress.GameStats;
import com.lorlezo.mathsquare.util.Logger;
import com.lorlezo.mathsquare.util.XmlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public class GameStorage {
    private final Logger logger;

    private File[] moveFiles;
    private File[] timeFiles;
    private File saveFile;
    private File logFile;

    private AssetManager assets;

    public GameStorage(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns null both for an empty file and for one that does not exist, since File.length gives
     * 0 for a missing file. Lines are joined with no separator before parsing, and any read or
     * parse failure is logged and also yields null, so callers of loadGame must handle null.
     */
    private Element readXml(File file) {
        if (file.length() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            reader.close();
            // Clearing the reference after the explicit close keeps the finally block from closing
            // it a second time. The close in finally only runs when an exception skipped this
            // point.
            reader = null;
            return XmlUtils.parseDocument(builder.toString()).getDocumentElement();
        } catch (Exception ex) {
            logger.logMessage("Failed to load file");
            logger.logException(ex);
            ex.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {}
            }
        }
    }

    /**
     * Reports existence by trying to open the asset; the stream is closed right away, and any
     * IOException means false.
     */
    public boolean assetExists(String path) {
        InputStream stream = null;
        try {
            stream = assets.open(path);
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {}
            }
        }
    }

    public AssetManager getAssets() {
        return assets;
    }

    /**
     * Entry ii comes from moves_ii.dat, so the five slots line up with the indices saveGame writes
     * through getMoveCounts.
     */
    public String[] readMoves() {
        String[] result = new String[5];
        for (int ii = 0; ii < 5; ii++) {
            result[ii] = readFile(moveFiles[ii]);
        }
        return result;
    }

    public String[] readTimes() {
        String[] result = new String[5];
        for (int ii = 0; ii < 5; ii++) {
            result[ii] = readFile(timeFiles[ii]);
        }
        return result;
    }

    /**
     * Each line is returned with a trailing newline, and an empty or missing file gives an empty
     * string. A failure partway through is logged and returns the text read up to that point.
     */
    public String readFile(File file) {
        if (file.length() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                builder.append(line + "\n");
                line = reader.readLine();
            }
            reader.close();
            reader = null;
        } catch (Exception ex) {
            logger.logMessage("Failed to load file");
            logger.logException(ex);
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {}
            }
        }
        return builder.toString();
    }

    public Element loadGame() {
        return readXml(saveFile);
    }

    public void saveGame(GameStats stats) {
        String data = stats.toXml();

        // Verify, in case of error.
        BufferedWriter writer = null;
        try {
            // Parsing first means invalid XML throws before the FileWriter is created. Because
            // opening a FileWriter truncates the file, the previous save stays intact when the new
            // data is bad.
            XmlUtils.parseDocument(data);
            writer = new BufferedWriter(new FileWriter(saveFile));
            writer.write(data);
            writer.flush();
            writer.close();
            writer = null;
        } catch (Exception ex) {
            logger.logException(ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {}
            }
        }

        // Each index has its own try block, so a failure on one index only loses that index's
        // files. Within an index, a failure while writing the move file also skips its time file.
        for (int ii = 0; ii < 5; ii++) {
            try {
                writer = new BufferedWriter(new FileWriter(moveFiles[ii]));
                for (Integer moves : stats.getMoveCounts(ii)) {
                    writer.write(String.valueOf(moves));
                    writer.newLine();
                }
                writer.flush();
                writer.close();
                writer = null;
                writer = new BufferedWriter(new FileWriter(timeFiles[ii]));
                for (Long times : stats.getTimeSamples(ii)) {
                    writer.write(String.valueOf(times));
                    writer.newLine();
                }
                writer.flush();
                writer.close();
                writer = null;
            } catch (Exception ex) {
                logger.logException(ex);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {}
                }
            }
        }
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    public void initDirectory(File dataDirectory) {
        logFile = new File(dataDirectory, "log.txt");
        saveFile = new File(dataDirectory, "game.xml");
        moveFiles = new File[5];
        timeFiles = new File[5];
        for (int ii = 0; ii < 5; ii++) {
            // Index 2, for example, maps to moves_2.dat and times_2.dat.
            moveFiles[ii] = new File(dataDirectory, "moves_" + ii + ".dat");
            timeFiles[ii] = new File(dataDirectory, "times_" + ii + ".dat");
        }

        // Truncate the log once it grows beyond 1 MB.
        if (logFile.length() > 1048576L) {
            PrintWriter writer = null;
            try {
                // Opening a PrintWriter on the file truncates it to zero length, so the empty
                // print only completes the open and close pair. Failures here are printed, not
                // sent to the logger.
                writer = new PrintWriter(logFile);
                writer.print("");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ex) {}
                }
            }
        }
    }
}
