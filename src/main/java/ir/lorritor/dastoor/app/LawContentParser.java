/*
 * Converts law content XML, given as a string or as an input stream, into a Spanned by wrapping it
 * in a reader for XmlToSpannedConverter. LawContentSpan carries an integer id.
 */
package ir.lorritor.dastoor.app;

import android.text.Spanned;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

public class LawContentParser {

    public static Spanned fromXml(String xmlString) {
        XmlToSpannedConverter converter = new XmlToSpannedConverter(new StringReader(xmlString));
        return converter.convert();
    }

    public static Spanned fromXml(InputStream inputStream, int fileSize) {
        // InputStreamReader without a charset decodes with the platform default.
        XmlToSpannedConverter converter = new XmlToSpannedConverter(new InputStreamReader(inputStream));
        return converter.convert();
    }

    public static class LawContentSpan {
        public LawContentSpan(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public int id;
    }
}
