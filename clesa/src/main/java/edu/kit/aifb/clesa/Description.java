/*
 * Holds a mutable pairing of a URL string and a language; either value can be replaced after
 * construction, and the printed form is the URL alone.
 */
package edu.kit.aifb.clesa;

import edu.kit.aifb.nlp.Language;

public class Description {

    private String url;
    private Language lang;

    public Description(String url, Language lang) {
        this.url = url;
        this.lang = lang;
    }

    public void setLanguage(Language lang) {
        this.lang = lang;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public Language getLanguage() {
        return this.lang;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        // The language is left out, so two descriptions with equal URLs print the same.
        return this.url;
    }
}
