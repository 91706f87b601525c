package rs.ac.bg.etf.kdp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/****************************************************************************
*
* CLASS:             ConfigFileParser
*
* DESCRIPTION:       Vadi parametre iz konfiguracionog fajla.
*
*****************************************************************************/
public class ConfigFileParser {
    /** Fajl sa parametrima za konfigurisanje korisnika */
    private File f;
    /** Konstruktor
    @param f - fajl sa parametrima za konfigurisanje korisnika */
    public ConfigFileParser(File f) {
        this.f = f;
    }
    /** Vraca vrednost parametra na osnovu datog imena parametra
    @param key - ime parametra kojem se zeli vrednost */
    public String ReturnValue(String key) throws IOException, FileNotFoundException{
        String line = null;
        // Returned unchanged when no line matches the key.
        String value="";

        BufferedReader inp = new BufferedReader(new FileReader(f));
        while ((line = inp.readLine()) != null) {
          line = line.trim();
          // Matching is by prefix and the first match wins, so key "port" also matches a line
          // "portMax=9".
          if ( line.startsWith(key) && line.contains("="))
          {
            // Value is everything after the first '=', untrimmed: "key = 5" yields " 5".
            value = line.substring(line.indexOf("=") + 1);
            break;
          }
        }

        inp.close();

        return value;}
    }
