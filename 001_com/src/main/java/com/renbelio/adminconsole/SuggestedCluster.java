/*
 * Builds a suggested cluster from an id and a JSON array of word-cloud entries, which toJSON emits
 * under the keys id and wordsCloud. The array starts empty in the constructor. Each formatWords or
 * addWord call appends to it, and nothing clears it.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestedCluster {
    Long id;
    JSONArray mListOfWords;

    public SuggestedCluster() {
        mListOfWords = new JSONArray();
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("wordsCloud", mListOfWords);
            return jsonobj;
        } catch (Exception e) {
            return null;
        }
    }

    public void formatWords(String words) {

        // Splits on commas without trimming, so "a, b" yields "a" and " b". Empty pieces between
        // adjacent commas are kept, but split drops trailing ones.
        String[] lvTMP= words.split(",");
        for (int i =0; i < lvTMP.length;i++)
        {
            String lvText= lvTMP[i];
            // Every word from the list gets the same fixed weight of 25.
            addWord(lvText,25);
        }

    }
    public void addWord(String text, int weight) {
        WordCloud lvCloud = new WordCloud();

        lvCloud.setText(text);
        lvCloud.setWeight(weight);
        // The array stores the result of WordCloud.toJSON, not the WordCloud object.
        mListOfWords.put(lvCloud.toJSON());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
