/*
 * Chooses the parser for a sync run: the flag "login_sync" yields a SyncParser and any other flag
 * a DifferentialParser, each built on the application database.
 */
package com.torrarex.fomobility.utils;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dataparser.DataParser;
import com.torrarex.fomobility.dataparser.DifferentialParser;
import com.torrarex.fomobility.dataparser.SyncParser;

public class SyncFactory {

    public static DataParser getDataParserByFlag(String flag) {
        // A null flag throws NullPointerException here.
        if (flag.equals("login_sync")) {
            return new SyncParser(FoMobilityApplication.getDatabase());
        } else {
            return new DifferentialParser(FoMobilityApplication.getDatabase());
        }

    }
}
