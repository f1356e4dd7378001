/*
 * Reads a text asset through the AssetManager held by a GameStorage and returns its whole
 * contents, turning read failures into ReportException.
 */
package com.lorlezo.mathsquare.assets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.lorlezo.mathsquare.crash.ReportException;

public class AssetTextReader {
    private final GameStorage storage;

    public AssetTextReader(GameStorage storage) {
        this.storage = storage;
    }

    /**
     * The storage must already have had setAssets called, or opening fails on a null manager.
     * Every line, the last one included, gets a trailing newline, and an error while closing the
     * reader is ignored.
     */
    public String readAsset(String path) throws ReportException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(storage.getAssets().open(path)));
            String line = reader.readLine();
            StringBuilder builder = new StringBuilder();
            while (line != null) {
                builder.append(line + "\n");
                line = reader.readLine();
            }
            return builder.toString();
        } catch (IOException ex) {
            throw new ReportException(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
